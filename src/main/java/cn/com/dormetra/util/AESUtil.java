/*
 * Decrypts Base64 text with a key and IV fixed when the instance is built. Each decrypt call makes
 * its own Cipher rather than sharing one between calls.
 */
package cn.com.dormetra.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding. Texts travel as Base64 of the cipher bytes.
 * <p>
 * The key and the IV are given as strings and used as their UTF-8 bytes: the key is padded with
 * zero bytes to 16, 24 or 32 bytes (the next AES key size; longer keys are cut to 32), and the IV
 * is padded with zero bytes or cut to 16 bytes.
 */
public class AESUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public AESUtil(String key, String iv) {
        this.key = new SecretKeySpec(keyBytes(key), "AES");
        // An IV of 20 bytes keeps its first 16; one of 10 bytes gets six zero bytes added.
        this.iv = new IvParameterSpec(Arrays.copyOf(iv.getBytes(UTF_8), 16));
    }

    private static byte[] keyBytes(String key) {
        byte[] bytes = key.getBytes(UTF_8);
        // Sizes count UTF-8 bytes, not characters. A 10-byte key becomes 16 bytes with six zeros,
        // a 20-byte key becomes 24 with four zeros, and a 40-byte key is cut to its first 32.
        int size = bytes.length <= 16 ? 16 : bytes.length <= 24 ? 24 : 32;
        return Arrays.copyOf(bytes, size);
    }

    /**
     * @param encrypted Base64 of the cipher bytes
     * @return the plain text
     */
    public String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // Bad Base64, a wrong key or IV, or broken padding makes this throw instead of returning
        // text.
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        return new String(plain, UTF_8);
    }
}
