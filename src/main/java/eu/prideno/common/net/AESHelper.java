package eu.prideno.common.net;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * AES/CBC/PKCS5Padding with a key made from a password (its SHA-256) and Base64 text.
 */
public class AESHelper {
    /** The initialisation vector used when none is given: sixteen zero bytes. */
    public static final IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[16]);

    public static SecretKey getKeyFromPassword(String password) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    /**
     * @param cipherText the Base64 of the encrypted bytes
     * @return the decrypted UTF-8 text
     */
    public static String decrypt(String cipherText, SecretKey key, IvParameterSpec iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }
}
