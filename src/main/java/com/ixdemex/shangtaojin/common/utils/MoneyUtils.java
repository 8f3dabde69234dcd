/*
 * Turns text into int or double, giving 0 instead of throwing, and renders doubles as text with
 * exactly two decimals. Every named wrapper ends in parseInt, parseDouble or format, so changing
 * those three changes all callers.
 */
package com.ixdemex.shangtaojin.common.utils;

import java.util.Locale;

/**
 * Number parsing that gives 0 for empty or bad text, and money text with two decimals.
 */
public class MoneyUtils {

    public static int parseInt(String value) {
        // Null input also lands in the catch because trim throws. So " 12 " gives 12, while null,
        // "" and "1.5" all give 0.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String value) {
        return parseInt(value);
    }

    public static int parseCount(String value) {
        return parseInt(value);
    }

    public static int parseGender(String value) {
        return parseInt(value);
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseAmount(String value) {
        return parseDouble(value);
    }

    public static double parseMoney(String value) {
        return parseDouble(value);
    }

    public static String format(double value) {
        // Locale.US keeps the point as the decimal separator whatever the device locale, so
        // 3.14159 becomes "3.14".
        return String.format(Locale.US, "%.2f", value);
    }

    public static String formatMoney(double value) {
        return format(value);
    }

    public static String formatAmount(double value) {
        return format(value);
    }

    public static String formatAmount(String value) {
        return format(parseDouble(value));
    }

    public static String formatBalance(String value) {
        return format(parseDouble(value));
    }
}
