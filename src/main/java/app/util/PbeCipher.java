/*
 * Encrypts UTF-8 text under a password-derived key and returns Base64, and reverses that. Both
 * directions go through run, which builds the key and cipher from the fixed algorithm, salt and
 * iteration count. Bad Base64 and any GeneralSecurityException both reach the caller as
 * IOException.
 */
package app.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/** Password-based encryption of text to Base64 and back. */
public class PbeCipher {

    private static final String ALGORITHM = "PBEWithMD5AndDES";
    /**
     * Decrypt only undoes encrypt while salt and iteration count are unchanged; changing either
     * makes earlier ciphertext unreadable.
     */
    private static final byte[] SALT = {(byte) 0x58, (byte) 0x4d, (byte) 0x21, (byte) 0x0c,
            (byte) 0x7e, (byte) 0x33, (byte) 0xa1, (byte) 0x5b};
    private static final int ITERATIONS = 1000;

    public String encrypt(String password, String text) throws IOException {
        byte[] data = run(Cipher.ENCRYPT_MODE, password, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public String decrypt(String password, String text) throws IOException {
        byte[] data;
        try {
            // Trimming lets text with surrounding spaces or a trailing newline decode. The basic
            // decoder still rejects line breaks inside the text.
            data = Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64 text", e);
        }
        return new String(run(Cipher.DECRYPT_MODE, password, data), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String password, byte[] data) throws IOException {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Each call builds its own factory and cipher, so no cipher state carries over between
            // calls.
            cipher.init(mode, factory.generateSecret(new PBEKeySpec(password.toCharArray())),
                    new PBEParameterSpec(SALT, ITERATIONS));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cipher failure", e);
        }
    }
}
