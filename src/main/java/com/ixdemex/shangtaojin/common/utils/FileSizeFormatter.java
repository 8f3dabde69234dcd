/*
 * Turns a byte count into a size string with two decimals in 1024 steps: bytes below 1024, then
 * Kb, Mb and G.
 */
package com.ixdemex.shangtaojin.common.utils;

import java.text.DecimalFormat;

/**
 * 将文件字节大小转换成对应的格式化输出
 */
public class FileSizeFormatter {

    public static String formatSize(long s) {
        String sizeString = s + "B";
        try {
            DecimalFormat df = new DecimalFormat("0.00");   //保留两位小数


            // For example, 1536 gives "1.50Kb" and 5242880 gives "5.00Mb". Negative counts stay in
            // bytes, and the decimal separator follows the default locale.
            if (s < 1024) {
                sizeString = s + "B";
            } else if (s < 1024 * 1024) {
                sizeString = df.format((double) s / 1024) + "Kb";
            } else if (s < 1024 * 1024 * 1024) {
                sizeString = df.format((double) s / (1024 * 1024)) + "Mb";
            } else {
                sizeString = df.format((double) s / (1024 * 1024 * 1024)) + "G";
            }
            return sizeString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizeString;
    }


}
