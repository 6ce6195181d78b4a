// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the EMV core, SDKInstance.mEmvCore. Holds the
// configuration KernelInit loads and the data of the current (or last) transaction, tag hex to value.
package com.wiseasy.emvprocess;

import com.wiseasy.emvprocess.bean.AIDData;
import com.wiseasy.emvprocess.bean.CAPKData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmvCore {
    final List<Object> config = new CopyOnWriteArrayList<>();
    final Map<String, byte[]> tags = new ConcurrentHashMap<>();

    public int delAllAID() {
        config.removeIf(o -> o instanceof AIDData);
        return 0;
    }

    public int delAllCAPK() {
        config.removeIf(o -> o instanceof CAPKData);
        return 0;
    }

    int load(Object item) {
        if (item == null) return -1;
        config.add(item);
        return 0;
    }

    /** Copies the value of tag (at most buf.length bytes) into buf and its length into len[0]; 0 when absent. */
    public int getTLV(int tag, byte[] buf, int[] len) {
        byte[] v = tags.get(String.format("%X", tag));
        int n = v == null ? 0 : Math.min(v.length, buf.length);
        if (n > 0) System.arraycopy(v, 0, buf, 0, n);
        len[0] = n;
        return v == null ? -1 : 0;
    }
}
