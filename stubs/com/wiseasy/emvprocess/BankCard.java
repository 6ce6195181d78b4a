// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the card reader, SDKInstance.mBankCard. It sees the
// card of TestCard.presented() when that card's interface is in the entry mode, and keeps it until closed.
package com.wiseasy.emvprocess;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class BankCard {
    private static final byte FAILED = 1, TIMEOUT = 3;
    private final AtomicInteger command = new AtomicInteger();
    private volatile TestCard card;

    public int breakOffCommand() {
        command.incrementAndGet();
        return 0;
    }

    /** Waits up to timeOut seconds for a card; out[0] is 0 stripe, 5 chip, 7 contactless, 3 timeout. */
    public int readCard(byte cardType, int entryMode, int timeOut, byte[] outData, int[] outDataLen, String packageName) {
        int me = command.get();
        long end = System.currentTimeMillis() + timeOut * 1000L;
        card = null;
        while (true) {
            TestCard c = TestCard.presented();
            if (c != null && (entryMode & c.entryBit()) != 0) {
                outData[0] = c.detected();
                outDataLen[0] = c.entryBit() == 1024 ? putTracks(c, outData) : 1;
                if (outDataLen[0] < 0) outData[0] = FAILED;
                card = c;
                return 0;
            }
            if (command.get() != me) return -1;
            if (System.currentTimeMillis() >= end) {
                outData[0] = TIMEOUT;
                outDataLen[0] = 1;
                return 0;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
    }

    /** The project only closes the reader, as (7, 2). */
    public int openCloseCardReader(int readers, int mode) {
        card = null;
        return 0;
    }

    /** The card in the reader if it came through the given interface ("chip", "contactless"). */
    TestCard inReader(String iface) {
        TestCard c = card;
        return c != null && iface.equals(c.iface) ? c : null;
    }

    // Layout after out[0]: [len1][track 1][len2][track 2], a length of 0 meaning no track.
    private static int putTracks(TestCard c, byte[] out) {
        int i = 1;
        for (String t : new String[]{c.track1, c.track2}) {
            byte[] b = t == null ? new byte[0] : t.getBytes(StandardCharsets.US_ASCII);
            if (b.length > 255 || i + 1 + b.length > out.length) return -1;
            out[i++] = (byte) b.length;
            System.arraycopy(b, 0, out, i, b.length);
            i += b.length;
        }
        return i;
    }
}
