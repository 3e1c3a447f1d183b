/*
 * Encrypts and decrypts strings with AES in CBC mode, and signs request content with SHA256withRSA
 * using a Base64 PKCS8 private key. encryptV2 puts a fresh random IV in front of the ciphertext
 * and Base64-encodes the pair, and decryptV2 expects exactly that layout. sign builds a fixed text
 * from the JSON body and a timestamp, signs it, and returns Base64. Debug output from sign goes
 * through log, which prints only in debug builds.
 */
package com.jallalia.utlis

import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESHelper {
    // Base64 编码的 PKCS8 RSA 私钥，用于请求签名; the system property app.sign.key, where set, is the key that a
    // server on this machine (the stand-in server) issues, read at each use
    val key get() = System.getProperty("app.sign.key") ?: "RSA_PRIVATE_KEY_PLACEHOLDER"

    private const val TAG = "AESHelper"
    /**
     * The UTF-8 bytes of key are used directly as the AES key. AES accepts only 16, 24 or 32
     * bytes, so a key of any other length makes init throw. That exception is caught here and the
     * method returns null.
     */
    fun encryptV2(plaintext: String, key: String = "AES_KEY_PLACEHOLDER_32_BYTES_000"): String? {
        try {
            val keySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            val plaintextBytes = plaintext.toByteArray(Charset.forName("UTF-8"))

            // The IV is one cipher block long (16 bytes for AES) and is random on each call, so
            // encrypting the same plaintext twice gives different output.
            val iv = ByteArray(cipher.blockSize)
            val secureRandom = SecureRandom()
            secureRandom.nextBytes(iv)

            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

            // 加密
            val ciphertextBytes = cipher.doFinal(plaintextBytes)
            // 拼接 IV + 密文 并进行 Base64 编码
            val ivAndCiphertext = iv + ciphertextBytes
            val base64String = com.jallalia.utlis.Base64Utils.encode(ivAndCiphertext)
            return base64String
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reverses encryptV2, so the input must be the Base64 of the IV followed by the ciphertext.
     * Bad Base64, a wrong key, bad padding or a too-short input all end in null.
     */
    fun decryptV2(ciphertext: String, key: String = "AES_KEY_PLACEHOLDER_32_BYTES_000"): String? {
        try {
            val ivAndCiphertextBytes = com.jallalia.utlis.Base64Utils.decode(ciphertext)
            val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            if (ivAndCiphertextBytes.size < cipher.blockSize) {
                throw IllegalArgumentException("Ciphertext too short")
            }
            // For example, 48 decoded bytes split into bytes 0 to 15 as the IV and bytes 16 to 47
            // as 32 bytes of ciphertext.
            val iv = ivAndCiphertextBytes.copyOfRange(0, cipher.blockSize)
            val ciphertextBytes =
                ivAndCiphertextBytes.copyOfRange(iv.size, ivAndCiphertextBytes.size)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(iv))
            val plaintextBytes = cipher.doFinal(ciphertextBytes)
            return String(plaintextBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * The signed text is "body=<json>&content_type=application/json; charset=UTF-8&timestamp=<t>".
     * The body part is left out when data is null. Any change to field order or literal text
     * changes the signature.
     */
    fun <T> sign(data: T, timestamp: String): String {
        // 组装请求内容
        val content = buildString {
            // With data null and timestamp "1700", the signed text is just
            // "content_type=application/json; charset=UTF-8&timestamp=1700".
            if (data != null) append("body=" + GsonUtils.toJson(data) + "&")
            append("content_type=application/json; charset=UTF-8&")
            append("timestamp=$timestamp")
        }
        log("content: $content")

        // 构造私钥对象
        val keySpec = PKCS8EncodedKeySpec(Base64Utils.decode(key))
        val keyFactory = KeyFactory.getInstance("RSA")
        val privateKey = keyFactory.generatePrivate(keySpec)

        // 签名
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initSign(privateKey)
        // Kotlin's toByteArray defaults to UTF-8, so the signature covers the UTF-8 bytes of
        // content.
        signature.update(content.toByteArray())

        val signatureBytes = signature.sign()
        val result = Base64Utils.encode(signatureBytes)
        log("result: $result")
        return result
    }

    /**
     * Shared by sign for its content and result lines, so nothing is printed in release builds.
     */
    fun log(content: String) {
        if (AppUtils.isAppDebug()) {
            Log.d(TAG, content)
        }
    }

}
