// Stand-in for the WangPos terminal SDK (wangpos.sdk4): the key manager. It keeps, per package, only the DUKPT key
// serial number (in the app's SharedPreferences); its 21-bit transaction counter counts up.
package wangpos.sdk4.libkeymanagerbinder;

import android.content.Context;
import android.content.SharedPreferences;

import com.wiseasy.emvprocess.utils.ByteUtil;

public class Key {
    private static final String PREFS = "wpos_stub_key_manager";
    private final Context context;

    public Key(Context context) {
        this.context = context;
    }

    /** data = 2-byte length + KSN; len[0] = their byte count. Non-zero when no key is loaded for the package. */
    public int GetKSN(String packageName, byte[] data, int[] len) {
        String ksn = prefs(context).getString(packageName, null);
        if (ksn == null) return -1;
        byte[] k = ByteUtil.hexString2Bytes(ksn);
        data[0] = (byte) (k.length >> 8);
        data[1] = (byte) k.length;
        System.arraycopy(k, 0, data, 2, k.length);
        len[0] = k.length + 2;
        return 0;
    }

    public int IncreaseKSN(String packageName) {
        synchronized (Key.class) {
            String ksn = prefs(context).getString(packageName, null);
            if (ksn == null) return -1;
            byte[] k = ByteUtil.hexString2Bytes(ksn);
            int n = k.length;
            int c = (((k[n - 3] & 0x1F) << 16) | ((k[n - 2] & 0xFF) << 8) | (k[n - 1] & 0xFF)) + 1;
            k[n - 3] = (byte) ((k[n - 3] & 0xE0) | ((c >> 16) & 0x1F));
            k[n - 2] = (byte) (c >> 8);
            k[n - 1] = (byte) c;
            prefs(context).edit().putString(packageName, ByteUtil.bytes2HexString(k)).apply();
            return 0;
        }
    }

    /** Loads a key's initial KSN for a package (the acquirer key injection). */
    public static int loadKsn(Context context, String packageName, String ksn) {
        if (context == null || packageName == null || ksn == null) return -1;
        prefs(context).edit().putString(packageName, ksn).apply();
        return 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
