/*
 * Small static helpers that convert a string's first byte to a number, an int to a char, and a
 * byte array to uppercase hex pairs; main prints two sample conversions.
 */
package com.torverel.installer.activity.installer;

public class APPUtil {
    private static int	  ascNum;
    private static char	  strChar;

    public static void main(String args[]){
        System.out.println(getAsc("a"));
        System.out.println(backchar(98));
    }

    /**
     * 获得给定字符串的ASCII值
     */
    public static int getAsc(String value) {
        // Only the first byte in the platform default charset is returned, so "a" gives 97; an
        // empty string has no byte 0 and throws.
        byte[] bytes = value.getBytes();
        ascNum = bytes[0];
        return ascNum;
    }

    /**
     * 获取Ascii表对应的字符
     */
    public static char backchar(int asc) {
        strChar = (char) asc;
        return strChar;
    }

    //byte数组转hex
    public static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0 )return null;

        String strHex;
        StringBuilder sb = new StringBuilder(" ");
        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xFF turns -1 into "ff" rather than "ffffffff", so {10, -1} yields "
            // 0A FF".
            strHex = Integer.toHexString(bytes[n] & 0xFF);
            if(strHex.length() == 1)
                strHex = '0' + strHex;
            sb.append(" ").append(strHex.toUpperCase());
        }

        return sb.toString();
    }

}
