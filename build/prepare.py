#!/usr/bin/env python3
"""Build step run by Maven (antrun, initialize phase), before the compilers.

1. Copies src/main/java, less the files listed in build/excluded/*.txt, to <build>/filtered-src.
2. Takes each AAR that Maven resolved apart: jetifies the ones built against android.support, unpacks their
   classes into <build>/classes (so the compilers and the tests see them) and their res/ for aapt, edited
   where Debian's aapt v1 can't read them.
3. Runs aapt over src/main/res and the AARs' res: R.java for the manifest's package, the packages the code
   imports R from and each AAR's package; and the resource APK that Robolectric loads, with src/main/assets.
"""
import os, re, shutil, subprocess, sys, zipfile

base, build, jetifier_cp, framework = sys.argv[1:5]
JETIFY = ('refresh-layout-kernel', 'refresh-drawable-paint', 'arouter-api', 'rxbinding', 'okdownload', 'eventbus')


def rmtree(p):
    shutil.rmtree(p, ignore_errors=True)


def filtered_sources():
    src = os.path.join(base, 'src/main/java')
    out = os.path.join(build, 'filtered-src')
    excluded = set()
    lists = os.path.join(base, 'build/excluded')
    for f in sorted(os.listdir(lists)) if os.path.isdir(lists) else []:
        excluded |= {l.strip() for l in open(os.path.join(lists, f)) if l.strip() and not l.startswith('#')}
    rmtree(out)
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if rel in excluded:
                continue
            dst = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(os.path.join(d, f), dst)


def sanitise_res(res):
    for d in list(os.listdir(res)):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            rmtree(os.path.join(res, d))
    for d, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(d, f)
            t = open(p, encoding='utf-8').read()
            n = t
            if os.path.basename(d).startswith('values'):
                n = re.sub(r'<id\s+name=', '<item type="id" name=', n)
                n = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', n)
                n = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', n)
            else:
                n = n.replace('"@id/', '"@+id/')
            if n != t:
                open(p, 'w', encoding='utf-8').write(n)


def aars():
    files = os.path.join(build, 'aar/files')
    res_root = os.path.join(build, 'aar/res')
    rmtree(res_root)
    classes = os.path.join(build, 'classes')
    os.makedirs(classes, exist_ok=True)
    packages, res_dirs = [], []
    for f in sorted(os.listdir(files)):
        p = os.path.join(files, f)
        name = f[:-4]
        if f.endswith('.jar') and not name.startswith(JETIFY):
            continue
        if name.startswith(JETIFY):
            out = os.path.join(build, 'aar/jetified-' + f)
            if not os.path.exists(out):
                subprocess.run(['java', '-cp', jetifier_cp, os.path.join(base, 'build/Jetify.java'), p, out], check=True)
            p = out
        jars = []
        if f.endswith('.jar'):
            jars.append(zipfile.ZipFile(p))
        else:
            z = zipfile.ZipFile(p)
            man = z.read('AndroidManifest.xml').decode('utf-8', 'replace')
            pk = re.search(r'package="([^"]+)"', man)
            if pk:
                packages.append(pk.group(1))
            has_res = False
            for e in z.namelist():
                if e.startswith('res/') and not e.endswith('/'):
                    has_res = True
                    z.extract(e, os.path.join(res_root, name))
                elif e == 'classes.jar' or (e.startswith('libs/') and e.endswith('.jar')):
                    jp = os.path.join(build, 'aar/jars', name + '-' + os.path.basename(e))
                    os.makedirs(os.path.dirname(jp), exist_ok=True)
                    with open(jp, 'wb') as o:
                        o.write(z.read(e))
                    jars.append(zipfile.ZipFile(jp))
            if has_res:
                r = os.path.join(res_root, name, 'res')
                sanitise_res(r)
                res_dirs.append(r)
        for j in jars:
            for e in j.namelist():
                # META-INF/*.kotlin_module stay: kotlinc finds a library's top-level functions through them
                if e.endswith('/') or e.endswith('module-info.class') or (
                        e.startswith('META-INF/') and not e.endswith('.kotlin_module')):
                    continue
                j.extract(e, classes)
    with open(os.path.join(build, 'aar/packages.txt'), 'w') as o:
        o.write('\n'.join(packages + ['res:' + r for r in res_dirs]))
    return packages, res_dirs


def code_r_packages():
    pk = set()
    src = os.path.join(base, 'src/main/java')
    for d, _, files in os.walk(src):
        for f in files:
            t = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
            pk.update(re.findall(r'^import ([\w.]+)\.R;?\s*$', t, re.M))
            if re.search(r'\bR\.(id|layout|string|drawable|mipmap|color|dimen|style|styleable|anim|raw|array|attr|xml|menu|integer|bool|font|animator|plurals|navigation)\.', t):
                m = re.search(r'^package ([\w.]+)', t, re.M)
                if m and not re.search(r'^import [\w.]+\.R;?\s*$', t, re.M):
                    pk.add(m.group(1))
    return pk


def main_res_without_navigation(base, work):
    """src/main/res as aapt v1 can read it: the same folders, less navigation/ (linked, not copied)."""
    out = os.path.join(work, 'res-main')
    rmtree(out)
    os.makedirs(out, exist_ok=True)
    res = os.path.join(base, 'src/main/res')
    for d in os.listdir(res):
        if d != 'navigation':
            os.symlink(os.path.join(res, d), os.path.join(out, d))
    return out


def aapt(packages, res_dirs, gen=os.path.join(build, 'generated-sources/r'), apk=os.path.join(build, 'resources.ap_')):
    manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
    own = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    extra = sorted((set(packages) | code_r_packages()) - {own})
    rmtree(gen)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest, '-I', framework,
           '-J', gen, '-F', apk, '--extra-packages', ':'.join(extra), '-A', os.path.join(base, 'src/main/assets'),
           '-S', os.path.join(base, 'src/main/res')]
    # Debian's aapt v1 knows no navigation resource type: the graphs go in as xml resources, and R gets a navigation
    # class with the same ids, which NavInflater reads as any XML resource
    nav = os.path.join(base, 'src/main/res/navigation')
    graphs = sorted(f[:-4] for f in os.listdir(nav) if f.endswith('.xml')) if os.path.isdir(nav) else []
    if graphs:
        work = gen + '.res'
        nav_res = os.path.join(work, 'nav-res')
        rmtree(nav_res)
        shutil.copytree(nav, os.path.join(nav_res, 'xml'))
        sanitise_res(nav_res)
        cmd += ['-S', nav_res]
        cmd[cmd.index('-S'):cmd.index('-S') + 2] = ['-S', main_res_without_navigation(base, work)]
    for r in res_dirs:
        cmd += ['-S', r]
    subprocess.run(cmd, check=True)
    if graphs:
        for d, _, files in os.walk(gen):
            for f in files:
                if f == 'R.java':
                    p = os.path.join(d, f)
                    t = open(p).read()
                    ids = dict(re.findall(r'public static (?:final )?int (\w+)=(0x[0-9a-f]+);', t[t.find('class xml {'):]))
                    body = ''.join('        public static final int %s=%s;\n' % (g, ids[g]) for g in graphs if g in ids)
                    t = t.replace('    public static final class xml {', '    public static final class navigation {\n' + body + '    }\n    public static final class xml {', 1)
                    open(p, 'w').write(t)
    if not apk.startswith(build):
        return
    cfg = os.path.join(build, 'classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    with open(cfg, 'w') as o:
        o.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (manifest, apk, own))


def arouter_compiler():
    """arouter-compiler 1.5.2 looks up android.support.v4.app.Fragment; jetified, it looks up androidx's. The pom
    installs the copy (under com.jallalia.build) for kapt."""
    out = os.path.join(build, 'aar/arouter-compiler-jetified.jar')
    jar = [j for j in jetifier_cp.split(os.pathsep) if os.path.basename(j) == 'arouter-compiler-1.5.2.jar'][0]
    if not os.path.exists(out):
        subprocess.run(['java', '-cp', jetifier_cp, os.path.join(base, 'build/Jetify.java'), jar, out], check=True)
    pom = open(jar[:-4] + '.pom').read()
    pom = pom.replace('<groupId>com.alibaba</groupId>\n  <artifactId>arouter-compiler</artifactId>',
                      '<groupId>com.jallalia.build</groupId>\n  <artifactId>arouter-compiler-jetified</artifactId>', 1)
    open(out[:-4] + '.pom', 'w').write(pom)


def android_extensions():
    src = os.path.join(build, 'aar/kotlin-android-extensions.jar')
    out = os.path.join(build, 'kotlin-android-extensions-unshaded.jar')
    if not os.path.exists(out):
        subprocess.run(['java', '-cp', jetifier_cp, os.path.join(base, 'build/PatchExtensions.java'), src, out], check=True)


if len(sys.argv) > 5:
    # R.java alone, into sys.argv[5], from the AARs' res that an earlier full run took apart
    lines = open(os.path.join(build, 'aar/packages.txt')).read().split('\n')
    aapt([l for l in lines if not l.startswith('res:')], [l[4:] for l in lines if l.startswith('res:')],
         sys.argv[5], os.path.join(sys.argv[5], 'resources.ap_'))
else:
    filtered_sources()
    android_extensions()
    arouter_compiler()
    aapt(*aars())
