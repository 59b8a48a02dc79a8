/*
 * Computes MD5 digests as lowercase hex, either of a file's bytes read in 1024-byte chunks or of a
 * string's UTF-8 bytes. A failure returns null for files and an empty string for strings.
 */
package com.obvetro.meitubao.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {
    public static String getFileMd5(File file) {
        // Directories and missing paths return null before any hashing starts.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // BigInteger drops leading zeros, so a digest that begins with zero hex digits yields
        // fewer than 32 characters, unlike getStringMd5.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    //MD5摘要（32位）
    public static String getStringMd5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash  
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();

            // Create Hex String  
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Single-digit bytes are padded: 0x0A gives "a", which becomes "0a", so the result
                // is always 32 characters long.
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
        }
        // Any exception, including one from a null s, ends here and returns an empty string.
        return "";
    }
}
