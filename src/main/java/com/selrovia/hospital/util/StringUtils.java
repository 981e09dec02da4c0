package com.selrovia.hospital.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * null becomes "", anything else is returned as it is.
     */
    public static String getString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 截取小数位（舍去），e.g. (5.678, 1) gives "5.6".
     */
    public static String changeNumberTypeFLOOR(double number, int scale) {
        return changeNumberTypeFLOOR(String.valueOf(number), scale);
    }

    /**
     * 截取小数位（舍去） at the decimal the float stands for, its rounding noise past six significant
     * digits left out, e.g. (7.1f, 1) gives "7.1" and (0.8999999f, 1) gives "0.9".
     */
    public static String changeNumberTypeFLOOR(float number, int scale) {
        return changeNumberTypeFLOOR(new BigDecimal(String.valueOf(number)).round(new MathContext(6)).toPlainString(), scale);
    }

    /**
     * One decimal place, cut off.
     */
    public static String changeNumberTypeFLOOR(String number) {
        return changeNumberTypeFLOOR(number, 1);
    }

    /**
     * Like changeNumberTypeFLOOR(double, int) for number text; text that is not a number is
     * returned as it is (null gives "").
     */
    public static String changeNumberTypeFLOOR(String number, int scale) {
        try {
            return new BigDecimal(getString(number).trim()).setScale(scale, BigDecimal.ROUND_FLOOR).toPlainString();
        } catch (NumberFormatException e) {
            return getString(number);
        }
    }

    /**
     * 四舍五入，e.g. (5.65, 1) gives "5.7".
     */
    public static String changeNumberTypeHALFUP(double number, int scale) {
        return new BigDecimal(String.valueOf(number)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Keeps only the digits, e.g. "ZY-00123a" gives "00123".
     */
    public static String getNumberString(String str) {
        return getString(str).replaceAll("[^0-9]", "");
    }

    /**
     * Two lowercase hex characters per byte.
     */
    public static String byteArr2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int v = b & 0xFF;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /**
     * URL-encodes (UTF-8) a whole value.
     */
    public static String urlEncoder(String value) {
        try {
            return URLEncoder.encode(getString(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return getString(value);
        }
    }

    /**
     * Encodes only the characters a GET url cannot carry as they are (non-ASCII such as Chinese,
     * spaces and controls, "#", "|" and the like, "%" not starting an escape), so "://", "?", "&",
     * "=" and escapes already made stay in place.
     */
    public static String urlGETEncoder(String url) {
        String str = getString(url);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c > 127 || c <= ' ' || "\"#<>\\^`{|}".indexOf(c) >= 0
                    || (c == '%' && !str.substring(i + 1).matches("(?s)[0-9A-Fa-f]{2}.*"))) {
                int n = Character.charCount(str.codePointAt(i));
                sb.append(urlEncoder(str.substring(i, i + n)).replace("+", "%20"));
                i += n - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
