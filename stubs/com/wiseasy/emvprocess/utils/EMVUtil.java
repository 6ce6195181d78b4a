// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): names the message id of DF8116 (UI Request Data).
package com.wiseasy.emvprocess.utils;

public final class EMVUtil {
    private EMVUtil() {}

    public static String getDf8116(byte messageId) {
        return String.format("DF8116 message %02X", messageId & 0xFF);
    }
}
