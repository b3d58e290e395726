/*
 * Derives a repeatable int from a string.
 */
package com.netease.push.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

    /**
     * Turns a string into an int, such as a notify id: the first four bytes of its MD5 digest. The
     * same string always gives the same int.
     */
    public static int getUniqueInteger(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // Packs the first four digest bytes big-endian; the & 0xff masks stop sign extension,
            // so a byte of -1 adds 255 rather than setting every upper bit.
            return ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);
        } catch (NoSuchAlgorithmException e) {
            // This fallback gives a different int for the same string than the digest path.
            return str.hashCode();
        }
    }
}
