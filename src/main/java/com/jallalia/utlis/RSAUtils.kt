/*
 * Encrypts bytes with an RSA public key decoded from Base64 X.509 text, splitting the data into
 * blocks that PKCS#1 padding can hold.
 */
package com.jallalia.utlis

import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA with a public key given as Base64 X.509 text.
 */
object RSAUtils {

    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    @JvmStatic
    fun encryptByPublicKey(data: ByteArray, publicKey: String): ByteArray {
        val keyBytes = Base64Utils.decode(publicKey)
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 v1.5 takes at most (key bytes - 11) per block.
        val blockSize = (key as java.security.interfaces.RSAPublicKey).modulus.bitLength() / 8 - 11
        val out = java.io.ByteArrayOutputStream()
        var offset = 0
        // Each chunk is encrypted on its own and the outputs are joined. For a 2048-bit key the
        // block size is 245, so 300 bytes become blocks of 245 and 55, giving 512 bytes out; empty
        // data gives empty output.
        while (offset < data.size) {
            val len = minOf(blockSize, data.size - offset)
            out.write(cipher.doFinal(data, offset, len))
            offset += len
        }
        return out.toByteArray()
    }
}
