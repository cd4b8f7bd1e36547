package eu.prideno.common.utils;

import eu.prideno.common.logging.Log;
import eu.prideno.common.net.AESHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A collection of frequently used string utilities
 */
public class StringUtils {
    /**
     * Calculate the MD5 digest of the given string (UTF-8 encoded) and return it in hexadecimal format
     *
     * @param input A string to calculate the MD5 digest for
     * @return The MD5 digest in hexadecimal format
     */
    public static String calculateMD5(String input) {
        // Null input gives null rather than a digest. Every Java platform must support MD5, so the
        // catch below is not expected to run.
        if (input == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return calculateDigest(md, input);
        } catch (NoSuchAlgorithmException ex) {
            Log.error(ex);
            return null;
        }
    }

    /**
     * Calculate the SHA-256 digest of the given string (UTF-8 encoded) and return it in hexadecimal format
     *
     * @param input A string to calculate the SHA-256 digest for
     * @return The SHA-256 digest in hexadecimal format
     */
    public static String calculateSHA256(String input) {
        if (input == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return calculateDigest(md, input);
        } catch (NoSuchAlgorithmException ex) {
            Log.error(ex);
            return null;
        }
    }

    /**
     * Same charset as StandardCharsets.UTF_8. Both digests encode input with it, so the hash of a
     * given string is the same on every platform.
     */
    private final static Charset CHARSET = Charset.forName("utf-8");

    /**
     * Calculate the digest of {@code input} using the algorithm {@code md}.
     *
     * @param md    The message digest algorithm to use
     * @param input The input text to calculate the digest for {@code input} using the algorithm {@code md}.
     * @return A hexadecimal String representing the calculated digest
     */
    private static String calculateDigest(MessageDigest md, String input) {
        // Clears any data already fed to the digest, so the result depends only on input.
        md.reset();
        return bytesToHex(md.digest(input.getBytes(CHARSET)));
    }

    /**
     * Output is uppercase. hexToBytes accepts either case, because Character.digit does.
     */
    final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Return a string representation of the byte in hexadecimal format (uppercase)
     *
     * @param bytes A byte array object to convert to a hexadecimal String object
     * @return A string representation of the byte in hexadecimal format (uppercase)
     * @see StringUtils#hexToBytes(String)
     */
    public static String bytesToHex(byte[] bytes) {
        // Two hex characters per byte. An empty array gives "".
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask stops sign extension: byte 0xAB is -85 as an int and would index outside
            // HEX_ARRAY. Masked it is 171, and 171 >>> 4 = 10 ('A') and 171 & 0x0F = 11 ('B').
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns a byte array representation of the hexadecimal String
     *
     * @param hexString A hexadecimal String to convert to a byte array
     * @return A byte array representation of the hexadecimal String
     * @see StringUtils#bytesToHex(byte[])
     */
    public static byte[] hexToBytes(String hexString) {
        // Expects an even number of hex digits. With an odd length, charAt(i + 1) throws
        // StringIndexOutOfBoundsException. Example: "0aFF" gives {0x0A, (byte) 0xFF}, that is {10,
        // -1}.
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Returns a string representation of the hexadecimal String. Default US-ASCII character set is used to decode the byte array to a string.
     *
     * @param hex A hexadecimal String to convert to a string
     * @return A string representation of the hexadecimal String. Default US-ASCII character set is used to decode the byte array to a string.
     */
    public static String hexToString(String hex) {
        // Bytes above 0x7F do not map to US-ASCII and decode to the replacement character U+FFFD.
        return hexToString(hex, StandardCharsets.US_ASCII);
    }

    /**
     * Returns a string representation of the hexadecimal String using the provided character set.
     *
     * @param hex     A hexadecimal String to convert to a string
     * @param charset The charset to use when decoding the byte array to a string.
     * @return A string representation of the hexadecimal String, decoded using {@code charset}.
     */
    public static String hexToString(String hex, Charset charset) {
        return new String(hexToBytes(hex), charset);
    }

    /**
     * Split a <code>String</code> into a <code>Map.Entry</code> object. The key/value pair is separated with the <code>separator</code>.
     *
     * @param string    The <code>String</code> to split
     * @param separator The substring to use as a separator key and value
     * @return A <code>Map.Entry</code> object
     */
    public static Map.Entry<String, String> splitKeyValue(String string, String separator) {
        // Null gives null. If the separator is absent, the whole string is the key and the value
        // is null.
        if (string == null) {
            return null;
        }
        // Only the first occurrence splits: "a=b=c" with "=" gives key "a" and value "b=c". An
        // empty separator matches at 0, giving key "" and the whole string as value.
        int index = string.indexOf(separator);
        if (index < 0) {
            return new AbstractMap.SimpleImmutableEntry<>(string, null);
        }
        String key = string.substring(0, index);
        String value = string.substring(index + separator.length(), string.length());
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    /**
     * Ensures that <code>string</code> ends with <code>end</code>
     *
     * @param string A <code>String</code> object that should end with <code>end</code>. The method will add <code>end</code> to {@code string} if {@code string} does not end with {@code end}.
     * @param end    The <code>String</code> that <code>string</code> must end with.
     * @return The resulting <code>String</code> after <code>end</code> has been added. If <code>string</code> already ends with <code>end</code>, it will be returned as it is.
     */
    public static String ensureEndsWith(String string, String end) {
        // A null string throws NullPointerException. An empty end always matches, so the string
        // comes back unchanged.
        if (!string.endsWith(end)) {
            return string + end;
        }
        return string;
    }

    /**
     * Ensures that <code>string</code> starts with <code>start</code>
     *
     * @param string A <code>String</code> object that should start with <code>start</code>. The method will add <code>start</code> to the beginning of {@code string} if {@code string} does not start with {@code start}.
     * @param start  The <code>String</code> that <code>string</code> must start with.
     * @return The resulting <code>String</code> after <code>start</code> has been added to the beginning of {@code string}. If <code>string</code> already starts with <code>start</code>, it will be returned as it is.
     */
    public static String ensureStartsWith(String string, String start) {
        if (!string.startsWith(start)) {
            return start + string;
        }
        return string;
    }

    /**
     * Translates a String into x-www-form-urlencoded format using UTF-8 character set.
     *
     * @param code A String object to convert to a URL safe format
     * @return The String object in URL safe format
     * @see StringUtils#decodeUrl(String)
     */
    public static String encodeUrl(String code) {
        try {
            // Null gives an empty string, not null. Spaces encode as "+", following form encoding.
            if (code == null) {
                return "";
            }
            return URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a required charset, so this wrapping is only needed to satisfy the checked
            // signature.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Decodes an application/x-www-form-urlencoded string using UTF-8 character set.
     *
     * @param code A String object to decode to a normal String format (may contain URL-safe characters)
     * @return String object in normal string format (may contain non-URL safe characters)
     * @see StringUtils#encodeUrl(String)
     */
    public static String decodeUrl(String code) {
        try {
            if (code == null) {
                return "";
            }
            // "+" decodes to a space. A malformed "%" sequence makes URLDecoder throw
            // IllegalArgumentException.
            return URLDecoder.decode(code, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Encodes a String object to a Base64 encoded String object
     *
     * @param value A String object to encode
     * @return A Base64 encoded String object
     * @see StringUtils#decodeBase64(String)
     */
    public static String encodeBase64(String value) {
        // Null throws NullPointerException.
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes a Base64 encoded String object to a String object
     *
     * @param encodedValue A Base64 encoded String object
     * @return A String object that was Base64 encoded
     * @see StringUtils#encodeBase64(String)
     */
    public static String decodeBase64(String encodedValue) {
        // Invalid Base64 throws IllegalArgumentException. Decoded bytes that are not valid UTF-8
        // become U+FFFD.
        return new String(Base64.getDecoder().decode(encodedValue), StandardCharsets.UTF_8);
    }

    /**
     * Returns a hexadecimal string representation of a secure random byte array.
     *
     * @param bytesLength Secure random bytes array length. Permitted values are between 2 and 1024
     * @return A hexadecimal string representation of a secure random byte array.
     * @throws RuntimeException When the bytesLength is not between 2 and 1024
     */
    public static String secureRandomHex(int bytesLength) {
        // Accepts 2 to 1024 bytes, giving 4 to 2048 uppercase hex characters. For example, 16
        // bytes give 32 characters.
        if (bytesLength < 2) {
            throw new RuntimeException("Secure random byte array must be at least two bytes long");
        }
        if (bytesLength > 1024) {
            throw new RuntimeException("Secure random byte array length must not exceed 1024 bytes");
        }
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[bytesLength];
        random.nextBytes(bytes);
        return bytesToHex(bytes);
    }

    /**
     * Returns a random key (used as a password for example) of a range of characters, including numbers, special characters, and a mix of capital and small characters.
     *
     * @param chars Password length. Permitted values are between 2 and 1024
     * @return A random password of a range of characters, including numbers, special characters, and a mix of capital and small characters.
     * @throws RuntimeException When chars is not between 2 and 1024
     */
    public static String secureRandomKey(int chars) {
        // The limits count output characters here: a length from 2 to 1024 gives a key of exactly
        // that many characters.
        if (chars < 2) {
            throw new RuntimeException("Secure random byte array must be at least two bytes long");
        }
        if (chars > 1024) {
            throw new RuntimeException("Secure random byte array length must not exceed 1024 bytes");
        }

        final StringBuilder sb = new StringBuilder();
        final SecureRandom random = new SecureRandom();
        // 77 symbols: 26 uppercase letters, 26 lowercase letters, 10 digits and 15 punctuation
        // marks.
        final char[] alfa = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789()[]<>$#@!&-+_=".toCharArray();
        for (int i = 0; i < chars; i++) {
            // Each position is drawn independently and uniformly, so a short key may lack some
            // kinds of character entirely.
            sb.append(alfa[random.nextInt(alfa.length)]);
        }
        return sb.toString();
    }

    /**
     * Removes all characters other than letters and digits (0-9) from the given String object {@code string} and returns the result
     *
     * @param string A String object to remove all non alfanumerical characters from
     * @return A String object cleaned up from non alfanumerical characters
     */
    public static String sanitizeToAlfanumeric(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            // isLetterOrDigit covers Unicode, so accented letters and non-Latin digits are kept as
            // well as ASCII ones. Example: "a-b_1" gives "ab1".
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Cleans up the given <code>String</code> object from the characters that are not members of the alphabet <code>alphabet</code>. The given alphabet can contain a mix of different character types including punctuations and alfanumeric characters.
     *
     * @param string   A <code>String</code> object to remove unusual characters from
     * @param alphabet A <code>String</code> object containing the allowed characters
     * @return The cleaned up <code>String</code> object
     */
    public static String sanitizeTo(String string, String alphabet) {
        // toCharArray runs before any null check, so a null alphabet throws even when string is
        // null.
        return sanitizeTo(string, alphabet.toCharArray());
    }

    /**
     * Cleans up the given <code>String</code> object <code>string</code> from the characters that are not members of the alphabet <code>characters</code>. The given alphabet can contain a mix of different character types including punctuations and alfanumeric characters.
     *
     * @param string     A <code>String</code> object to remove unusual characters from
     * @param characters The alphabet to use during sanitizing the string; the array is sorted in place
     * @return The cleaned up <code>String</code> object
     */
    public static String sanitizeTo(String string, char... characters) {
        if (string == null) {
            return null;
        }
        // binarySearch needs a sorted array, so the caller's array is reordered in place.
        // Duplicate characters do no harm.
        Arrays.sort(characters);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Arrays.binarySearch(characters, c) >= 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Removes all characters other than letters, digits (0-9), or the given <code>extraCharacters</code> from the given String object <code>string</code> and returns the result
     *
     * @param string          A String object to remove all non alfanumerical characters from
     * @param extraCharacters These characters would be allowed in addition to alfanumerical characters
     * @return A String object cleaned up from non alfanumerical characters
     */
    public static String sanitizeToAlfanumeric(String string, char... extraCharacters) {
        // Null extra characters fall back to letters and digits only. An empty array works too: it
        // is sorted and simply matches nothing.
        if (extraCharacters == null) {
            return sanitizeToAlfanumeric(string);
        }

        // Sorts the caller's array in place, as binarySearch below requires.
        Arrays.sort(extraCharacters);
        if (string == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Character.isLetterOrDigit(c) || Arrays.binarySearch(extraCharacters, c) >= 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Checks if the given String object is null or empty. This method is simply {@code (s == null) || s.isEmpty()} to reduce the code length. The given String object {@code s} will be evaluated until the first result and there's no risk on NullPointerException.
     *
     * @param s a <code>String</code> object to check
     * @return {@code true} if {@code s} is null or empty; {@code false} otherwise
     */
    public static boolean isNullOrEmpty(String s) {
        return (s == null) || s.isEmpty();
    }

    /**
     * Checks if the given String object is null, empty, or contains whitespaces only.
     *
     * @param s a <code>String</code> object to check
     * @return {@code true} if {@code s} is null, empty, or contains whitespaces only; {@code false} otherwise
     */
    public static boolean isNoContent(String s) {
        // trim() strips only characters up to U+0020, so a string made only of no-break spaces
        // (U+00A0) counts as content.
        return (s == null) || s.isEmpty() || s.trim().isEmpty();
    }

    /**
     * Opens an InputStream to read the content of the given value. UTF-8 encoding is used
     *
     * @param value The String object to open an InputStream for
     * @return An InputStream object to read the content of the given value
     */
    public static InputStream openStream(String value) {
        return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Opens an InputStream to read the content of the given value encoded with the given charset
     * @param value The String object to open an InputStream for
     * @param charset The charset to use
     * @return An InputStream object to read the content of the given value
     */
    public static InputStream openStream(String value, Charset charset) {
        return new ByteArrayInputStream(value.getBytes(charset));
    }

    /**
     * Converts the given String to a Set of Character objects
     *
     * @param value The String to be converted
     * @return A set of Character objects representing the given String
     */
    public static Set<Character> toSet(String value) {
        // Works on UTF-16 units, so a surrogate pair becomes two separate Characters. Repeated
        // characters collapse and order is lost.
        return value.chars().mapToObj(i -> (char) i).collect(Collectors.toSet());
    }

    /**
     * Read the value of a secret based on the given protocol. <code>base64:</code> protocol means the value is Base64 encoded. <code>aes:</code> protocol means the value is encrypted using AES algorithm; the AES key is obtained from {@code keyProvider} with the name "AES". Any other value is returned as-is.
     * @param value The protocol and value to be used (such as aes:abcdefg)
     * @param keyProvider The provider of AES keys, queried by key name.
     * @return The decoded value, or null if AES decryption fails
     */
    public static String readWithProtocol(String value, Function<String, String> keyProvider) {
        // A null value throws NullPointerException. Prefixes are case-sensitive; "base64:" is 7
        // characters long and "aes:" is 4.
        if (value.startsWith("base64:")) {
            return StringUtils.decodeBase64(value.substring(7));
        }
        if (value.startsWith("aes:")) {
            try {
                // The key provider is asked only for the name "AES", and only for values with the
                // "aes:" prefix.
                return AESHelper.decrypt(value.substring(4), AESHelper.getKeyFromPassword(keyProvider.apply("AES")), AESHelper.DEFAULT_IV);
            } catch (Exception ex) {
                // Any decryption failure is logged and turned into null, so callers must allow a
                // null result.
                Log.error(ex);
                return null;
            }
        }
        // Values without a known prefix come back unchanged, for example "plain" stays "plain".
        return value;
    }

    /**
     * The space character is in the safe set, so interior spaces survive. Newline and tab are kept
     * only when the caller allows them.
     */
    private static final Set<Character> SAFE_WWW_CHARS = StringUtils.toSet("_-+=@,.:?!() #");
    private static final Set<Character> SAFE_WWW_WHITESPACES = StringUtils.toSet("\n\t");

    /**
     * Trims the value and replaces any character that is not alfanumeric and not included in _-+=@,.:?!() # characters with _ (underscore). It's okay to use whitespaces and punctuation characters in the print results but we need to make sure they are URL-escaped and HTML-escaped properly when presenting the results in a web browser.
     * @param value The string value to be converted
     * @return The converted string
     */
    public static String replaceUnsafeForWww(String value) {
        return replaceUnsafeForWww(value, false);
    }

    /**
     * Trims the value and replaces any character that is not alfanumeric, not included in _-+=@,.:?!() # characters, and (if allowed) not in "\n\t" characters, with _ (underscore). It's okay to use whitespaces and punctuation characters in the print results but we need to make sure they are URL-escaped and HTML-escaped properly when presenting the results in a web browser.
     * @param value The string value to be converted
     * @param allowNonCharacterWhiteSpaces True will allow \n and \t characters not to be converted to _ (underscore)
     * @return The converted string
     */
    public static String replaceUnsafeForWww(String value, boolean allowNonCharacterWhiteSpaces) {
        if (value == null) return null;
        // Trimming comes first, and then every remaining character maps to exactly one output
        // character. Example: "  a/b " gives "a_b". With the flag false, an interior "\n" becomes
        // "_".
        char[] arr = value.trim().toCharArray();
        for (int i = 0; i < arr.length; i++) {
            char c = arr[i];
            if (!Character.isLetterOrDigit(c) && !SAFE_WWW_CHARS.contains(c) && !(allowNonCharacterWhiteSpaces && SAFE_WWW_WHITESPACES.contains(c)))
                arr[i] = '_';
        }
        return new String(arr);
    }
}
