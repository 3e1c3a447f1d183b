// Build helper: makes kotlin-android-extensions 1.9.25 (built for the shaded kotlin-compiler-embeddable) load in the
// kotlin-maven-plugin's unshaded compiler, and drops the "no longer supported" error that its registrar reports
// before it registers the synthetic view accessors as usual.
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class PatchExtensions {
    public static void main(String[] args) throws IOException {
        Remapper unshade = new Remapper() {
            @Override public String map(String name) {
                // Strips the org/jetbrains/kotlin/ prefix only from names under the shaded
                // com/intellij/ tree, e.g. org/jetbrains/kotlin/com/intellij/X becomes
                // com/intellij/X; other kotlin names keep their package.
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Reads only the current entry's bytes, because ZipInputStream signals end of
                // stream at each entry boundary.
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // COMPUTE_MAXS lets the stub bodies pass visitMaxs(0, 0) and still end up with
                    // correct stack and local sizes.
                    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                    ClassVisitor patch = new ClassVisitor(Opcodes.ASM8, new ClassRemapper(writer, unshade)) {
                        @Override public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                            MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                            // Any method named reportRemovedError gets a body of a single return;
                            // returning null afterwards stops the reader from copying the old
                            // instructions.
                            if (!name.equals("reportRemovedError")) return mv;
                            mv.visitCode();
                            mv.visitInsn(Opcodes.RETURN);
                            mv.visitMaxs(0, 0);
                            mv.visitEnd();
                            return null;
                        }
                    };
                    new ClassReader(data).accept(patch, 0);
                    data = writer.toByteArray();
                }
                // A fresh entry built from the name alone drops the input's times and other
                // metadata; every entry, class or not, is copied in input order.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
    }
}
