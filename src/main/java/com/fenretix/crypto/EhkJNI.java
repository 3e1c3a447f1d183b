package com.fenretix.crypto;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wallet's cryptography, in Java (the native library is not available here).
 * Results of verify and decrypt: "body" (the JSON text), "verify" ("true"/"false") and, on
 * failure, "errorCode".
 */
public final class EhkJNI {

    private EhkJNI() {
    }

    /**
     * A hex SHA-256 digest of the text, used to name key files.
     */
    public static String hmac(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the "sign" field of the JSON (Base64 SHA256withRSA over the JSON without "sign")
     * against the certificate.
     */
    public static Map<String, Object> verify(byte[] cer, String json) {
        Map<String, Object> result = new HashMap<>();
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                result.put("body", json);
                result.put("verify", "false");
                return result;
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement sign = object.remove("sign");
            String body = object.toString();
            result.put("body", body);
            boolean verified = false;
            if (sign != null && !sign.isJsonNull()) {
                X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(cer));
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initVerify(certificate.getPublicKey());
                signature.update(body.getBytes(StandardCharsets.UTF_8));
                verified = signature.verify(Base64.decode(sign.getAsString(), Base64.DEFAULT));
            }
            result.put("verify", String.valueOf(verified));
        } catch (Exception e) {
            result.put("errorCode", "RSE020004");
        }
        return result;
    }

    /**
     * Opens the data: the encryptKey is the AES key encrypted with the wallet's RSA public key;
     * the private key comes from the PKCS#12 file (pfx) under the password. The plain data is then
     * verified as in verify.
     */
    public static Map<String, Object> decrypt(byte[] pfx, byte[] cer, String password, String encryptKey, String data) {
        Map<String, Object> result = new HashMap<>();
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(pfx), password.toCharArray());
            PrivateKey privateKey = null;
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements() && privateKey == null) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
                }
            }
            if (privateKey == null) {
                result.put("errorCode", "EM1000404");
                return result;
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] aesKey = rsa.doFinal(Base64.decode(encryptKey, Base64.DEFAULT));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            String plain = new String(aes.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
            return verify(cer, plain);
        } catch (Exception e) {
            result.put("errorCode", "EM0000998");
            return result;
        }
    }
}
