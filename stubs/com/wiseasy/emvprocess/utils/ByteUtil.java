// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): byte/hex helpers.
package com.wiseasy.emvprocess.utils;

public final class ByteUtil {
    private ByteUtil() {}

    public static String bytes2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) return new byte[0];
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
