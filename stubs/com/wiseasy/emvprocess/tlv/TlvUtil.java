// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): flat BER-TLV parsing (no descent into templates).
package com.wiseasy.emvprocess.tlv;

import com.wiseasy.emvprocess.utils.ByteUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TlvUtil {
    private TlvUtil() {}

    /** Upper-case tag hex to value hex, in the order met. */
    public static Map<String, String> unPack(byte[] data) {
        Map<String, String> map = new LinkedHashMap<>();
        int i = 0;
        int n = data == null ? 0 : data.length;
        while (i < n) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) while (i < n && (data[i++] & 0x80) != 0) { }
            if (i >= n) break;
            String tag = ByteUtil.bytes2HexString(Arrays.copyOfRange(data, start, i));
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int k = len & 0x7F;
                len = 0;
                while (k-- > 0 && i < n) len = (len << 8) | (data[i++] & 0xFF);
            }
            if (i + len > n) break;
            map.put(tag, ByteUtil.bytes2HexString(Arrays.copyOfRange(data, i, i + len)));
            i += len;
        }
        return map;
    }
}
