/*
 * Turns strings or finished digests into the MD5 hex text that is used as cache keys and file
 * names.
 */
package me.evtatia.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits; used as cache keys and file names.
 */
public class Md5 {

    public static String md5(String text) {
        // Null is hashed as an empty string, so it gives a valid key instead of throwing.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Only reached when MD5 or UTF-8 is not available; the checked exception is wrapped so
            // callers need no try.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // High nibble first and forDigit gives lower case, so the byte 0x0a gives "0a" and -1
            // gives "ff". A 16-byte MD5 digest gives 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
