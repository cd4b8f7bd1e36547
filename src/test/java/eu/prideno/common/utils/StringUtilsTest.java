/*
 * Checks the StringUtils helpers: upper-case hex digests, hex, URL and Base64 round trips,
 * sanitizing, key/value splitting, and the prefixes that readWithProtocol understands. A separate
 * test checks the Version constants.
 */
package eu.prideno.common.utils;

import eu.prideno.common.version.Version;
import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class StringUtilsTest {

    @Test
    void digestsHexUrlAndBase64() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", StringUtils.calculateMD5("abc"));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", StringUtils.calculateSHA256("abc"));
        // The bytes cover zero, a single hex digit and values above 127, which are negative as
        // Java bytes.
        byte[] bytes = {0, 15, (byte) 0xab, (byte) 0xff};
        assertArrayEquals(bytes, StringUtils.hexToBytes(StringUtils.bytesToHex(bytes)));
        // A space, reserved characters and a non-ASCII letter must all survive encoding and
        // decoding.
        assertEquals("a b&c=ł", StringUtils.decodeUrl(StringUtils.encodeUrl("a b&c=ł")));
        assertEquals("zażółć", StringUtils.decodeBase64(StringUtils.encodeBase64("zażółć")));
        assertEquals("ab1", StringUtils.sanitizeToAlfanumeric("a-b_1"));
        // Only the first separator splits; with no separator the value is null.
        Map.Entry<String, String> entry = StringUtils.splitKeyValue("a=b=c", "=");
        assertEquals("a", entry.getKey());
        assertEquals("b=c", entry.getValue());
        assertNull(StringUtils.splitKeyValue("abc", "=").getValue());
    }

    @Test
    void readsBase64AndAesProtocols() throws Exception {
        // The base64: prefix needs no lookup, so the lookup function returns null.
        assertEquals("secret", StringUtils.readWithProtocol("base64:" + Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8)), k -> null));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The ciphertext uses the scheme the aes: prefix is expected to decode: an AES key from
        // the SHA-256 of the passphrase, CBC mode with PKCS5 padding, and this fixed IV.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("pass".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("the password".getBytes(StandardCharsets.UTF_8)));
        // The lookup is asked for the name AES to get the passphrase.
        assertEquals("the password", StringUtils.readWithProtocol("aes:" + encrypted, name -> "AES".equals(name) ? "pass" : null));
        // With a wrong passphrase, readWithProtocol returns null instead of throwing.
        assertNull(StringUtils.readWithProtocol("aes:" + encrypted, name -> "wrong"));
        // Text without a known prefix comes back unchanged.
        assertEquals("plain", StringUtils.readWithProtocol("plain", k -> null));
    }

    @Test
    void versionIsReadFromTheLockFile() {
        assertEquals("kiosk-test", Version.PRODUCT);
        assertEquals("3.0.1", Version.VERSION);
        // FULL_INFO joins the product, the version and a bracketed tag.
        assertEquals("kiosk-test 3.0.1 <ci>", Version.FULL_INFO);
        assertTrue(Version.DESIGN_MODE);
    }
}
