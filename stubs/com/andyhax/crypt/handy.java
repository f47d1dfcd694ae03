// Stand-in for com.andyhax.crypt's handy: encodes the activation request body (AES-256-CBC, OpenSSL "Salted__" format, Base64), which andyhax.decoder reads back.
package com.andyhax.crypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class handy {
    /** The passphrase both sides of the exchange share (the placeholder key of the app's settings). */
    private static final String PASSPHRASE = "<API_SECRET>";
    private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);

    private handy() {
    }

    /** Encodes text (the second argument is what CryptoUtil passes along, the same text; unused). */
    public static String decode(String text, String unused) {
        try {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, salt).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + sealed.length];
            System.arraycopy(MAGIC, 0, out, 0, 8);
            System.arraycopy(salt, 0, out, 8, 8);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads back what decode(String, String) wrote. */
    static String open(String encoded) {
        byte[] in = Base64.decode(encoded, Base64.DEFAULT);
        if (in.length < 32 || !Arrays.equals(Arrays.copyOf(in, 8), MAGIC)) {
            throw new IllegalArgumentException("not an encoded message");
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(in, 8, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Key (32 bytes) and IV (16 bytes) from passphrase and salt by MD5 rounds, as OpenSSL's EVP_BytesToKey. */
    private static Cipher cipher(int mode, byte[] salt) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] derived = new byte[48];
        byte[] previous = new byte[0];
        for (int filled = 0; filled < derived.length; filled += 16) {
            md5.update(previous);
            md5.update(PASSPHRASE.getBytes(StandardCharsets.UTF_8));
            previous = md5.digest(salt);
            System.arraycopy(previous, 0, derived, filled, 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(derived, 0, 32, "AES"), new IvParameterSpec(derived, 32, 16));
        return cipher;
    }
}
