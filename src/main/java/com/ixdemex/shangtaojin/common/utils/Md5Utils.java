/*
 * Computes an MD5 digest of a file's contents and renders digests as lowercase hex. md5 streams
 * the file in 1024-byte chunks and passes the 16-byte result to toHex. A path that is not a
 * regular file, or any read error, gives null.
 */
package com.ixdemex.shangtaojin.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(File file){
        if(!file.isFile()){
            return null;
        }
        MessageDigest digest = null;
        byte[]buffer=new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in=new FileInputStream(file);
            while ((len=in.read(buffer,0,1024))!=-1){
                digest.update(buffer,0,len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] bytes = digest.digest();
        return toHex(bytes);
    }

    public  static String toHex(byte[] digest) {
        StringBuilder builder = new StringBuilder("");
        if (digest == null || digest.length <= 0) {
            return null;
        }
        String hex;
        for (int n = 0; n < digest.length; n++) {
            // Masking with 0xFF turns a signed byte into 0..255, and a single-digit result is
            // padded with a leading zero. So byte 0x0A becomes "0a" and every byte adds exactly
            // two characters.
            hex = Integer.toHexString(digest[n] & 0XFF);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
