// Stand-in for the WangPos terminal SDK (wangpos.sdk4): hex text to bytes.
package wangpos.sdk4.libbasebinder;

import com.wiseasy.emvprocess.utils.ByteUtil;

public final class HEX {
    private HEX() {}

    public static byte[] hexToBytes(String hex) {
        return ByteUtil.hexString2Bytes(hex);
    }
}
