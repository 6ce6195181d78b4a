// Stand-in for the WangPos terminal SDK (wangpos.sdk4): LEDs, buzzer and the IPEK cipher. LED and buzzer just return;
// the "cipher" is a plain copy zero-padded to 8-byte blocks, so a backend stand-in can read what the terminal sends.
package wangpos.sdk4.libbasebinder;

import android.os.RemoteException;

import java.util.Arrays;

public class Core {
    public int ledFlash(int idle, int readCard, int connect, int error, int onTime, int offTime, int counts)
            throws RemoteException {
        return 0;
    }

    public int buzzer() {
        return 0;
    }

    public int dataEnDecryptForIPEK(int algId, int mode, String packageName, int algMode, int ivLen, byte[] iv,
                                    int dataLen, byte[] data, int keyIndex, byte[] out, int[] outLen) {
        int n = (dataLen + 7) / 8 * 8;
        if (n > out.length) return -1;
        System.arraycopy(data, 0, out, 0, dataLen);
        Arrays.fill(out, dataLen, n, (byte) 0);
        outLen[0] = n;
        return 0;
    }
}
