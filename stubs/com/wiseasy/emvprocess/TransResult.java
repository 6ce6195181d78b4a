// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the tag list of the current (or last) transaction.
package com.wiseasy.emvprocess;

import com.wiseasy.emvprocess.utils.ByteUtil;

public final class TransResult {
    private static final String[] TAG_LIST = {"9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02",
            "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "84", "9F09", "9F41", "57", "5F34", "9F66"};

    private TransResult() {}

    /** Hex BER-TLV of the listed tags that are present. */
    public static String getTagList() {
        StringBuilder sb = new StringBuilder();
        for (String t : TAG_LIST) {
            byte[] v = SDKInstance.mEmvCore.tags.get(t);
            if (v == null) continue;
            sb.append(t).append(v.length < 0x80 ? "" : "81").append(String.format("%02X", v.length))
                    .append(ByteUtil.bytes2HexString(v));
        }
        return sb.toString();
    }
}
