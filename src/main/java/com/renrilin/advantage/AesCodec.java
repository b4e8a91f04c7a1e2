package com.renrilin.advantage;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES codec for the controller's and the relay's messages. The text is AES/GCM under the 32-byte
 * key, with its 12-byte IV in front, in Base64 (URL-safe or standard) followed by one marker byte
 * that tells the two variants apart.
 */
class AesCodec {

    static final byte URL_SAFE_MARKER = '.';
    static final byte STANDARD_MARKER = '*';

    /**
     * decrypt reads the IV back from the same first 12 bytes of the message.
     */
    private static final int IV_LENGTH = 12;
    private static final SecureRandom random = new SecureRandom();

    private SecretKeySpec key;

    /**
     * Must be called before use: with no key, encrypt throws IllegalStateException and decrypt
     * returns null.
     */
    void setKey(byte[] keyBytes) {
        key = new SecretKeySpec(keyBytes, "AES");
    }

    byte[] encrypt(byte[] plain, boolean urlSafe) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each message gets a fresh random IV, since GCM must never reuse an IV under one key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128-bit tag appended by doFinal; decrypt must use the same tag length.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            // Layout is IV, then ciphertext with tag. An 18-byte plain gives 12 + 18 + 16 = 46
            // bytes, 64 Base64 characters, and 65 with the marker.
            byte[] message = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, message, IV_LENGTH, sealed.length);
            byte[] text = Base64.encode(message, Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0));
            byte[] marked = Arrays.copyOf(text, text.length + 1);
            marked[text.length] = urlSafe ? URL_SAFE_MARKER : STANDARD_MARKER;
            return marked;
        } catch (Exception ex) {
            throw new IllegalStateException("AES encryption failed", ex);
        }
    }

    /**
     * Returns null when the marker is missing or the text does not decrypt under the key.
     */
    byte[] decrypt(byte[] text) {
        try {
            // An empty text throws here and so returns null, as every other failure does.
            byte marker = text[text.length - 1];
            if (marker != URL_SAFE_MARKER && marker != STANDARD_MARKER) return null;
            byte[] message = Base64.decode(Arrays.copyOf(text, text.length - 1),
                    Base64.NO_WRAP | (marker == URL_SAFE_MARKER ? Base64.URL_SAFE : 0));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A wrong key or altered text fails the tag check in doFinal, which ends in null.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, message, 0, IV_LENGTH));
            return cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
        } catch (Exception ex) {
            return null;
        }
    }
}
