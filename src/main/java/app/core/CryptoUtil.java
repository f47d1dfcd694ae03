/*
 * Derives key and IV bytes from a password and salt by chaining MD5 digests. Encrypted strings are
 * handed to andyhax.decoder and to handy for decoding.
 */
package app.core;

import com.andyhax.crypt.andyhax;
import com.andyhax.crypt.handy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {
    // MD5-based key and IV derivation in the style of OpenSSL's EVP_BytesToKey (one iteration)
    public static byte[] deriveKeyIv(byte[] password, int keyLengthBits, int ivLengthBits, byte[] salt, byte[] key, byte[] iv) throws NoSuchAlgorithmException {
        // Despite the name, lengths are counted in 32-bit words: 256 bits gives 8 and 128 gives 4,
        // so derivedBytes holds 48 bytes.
        int keyLengthBytes = keyLengthBits / 32;
        int ivLengthBytes = ivLengthBits / 32;
        int targetKeySize = keyLengthBytes + ivLengthBytes;
        byte[] derivedBytes = new byte[targetKeySize * 4];
        int copiedBytes = 0;
        byte[] digestInput = null;
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        // Each round feeds the previous digest, the password and the salt into MD5 and adds 16
        // bytes (4 words). Twelve words need three rounds; for eleven words, Math.min trims the
        // third copy to 12 bytes.
        while (copiedBytes < targetKeySize) {
            if (digestInput != null) {
                md5Digest.update(digestInput);
            }
            md5Digest.update(password);
            digestInput = md5Digest.digest(salt);
            md5Digest.reset();
            System.arraycopy(digestInput, 0, derivedBytes, copiedBytes * 4, Math.min(digestInput.length, (targetKeySize - copiedBytes) * 4));
            copiedBytes += digestInput.length / 4;
        }
        // key and iv must hold at least keyLengthBytes*4 and ivLengthBytes*4 bytes, or arraycopy
        // throws.
        System.arraycopy(derivedBytes, 0, key, 0, keyLengthBytes * 4);
        System.arraycopy(derivedBytes, keyLengthBytes * 4, iv, 0, ivLengthBytes * 4);
        return derivedBytes;
    }

    public static String decryptString(String keyString, String encryptedText) {
        return andyhax.decoder.decode(encryptedText);
    }

    public static String decryptHandy(String keyString, String encryptedText) {
        return handy.decode(encryptedText, encryptedText);
    }
}
