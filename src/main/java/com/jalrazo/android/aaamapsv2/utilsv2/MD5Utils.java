package com.jalrazo.android.aaamapsv2.utilsv2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * Simple Utility to generate hash (MD5) for given string.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            // Each byte gives two hex digits, so a byte 0x0a becomes "0a" and the result is always
            // 32 characters.
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on different platforms.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string only when MD5 is unavailable.
        return "";
    }
}
