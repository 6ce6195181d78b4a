// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the EMV kernel. It runs the callbacks of a chip or
// contactless transaction on the calling thread from the card in the reader, with no real EMV risk management, and
// decodes stripe tracks.
package com.wiseasy.emvprocess;

import android.content.Context;

import com.wiseasy.emvprocess.bean.OnlineResult;
import com.wiseasy.emvprocess.bean.PINSetting;
import com.wiseasy.emvprocess.bean.TerminalSetting;
import com.wiseasy.emvprocess.bean.TrackData;
import com.wiseasy.emvprocess.bean.TransAmount;
import com.wiseasy.emvprocess.bean.TransInfoBean;
import com.wiseasy.emvprocess.interfaces.ProcessInterface;
import com.wiseasy.emvprocess.utils.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TransProcess {
    /** Stopped before going online: no card, reader closed, no application chosen, PIN not entered. */
    static final int ERR_ABORTED = 0x04010001;
    /** Ended after going online without the host's approval. */
    static final int ERR_DECLINED = 0x040200FF;
    private static final int PIN_BYPASS = -11;
    private static final TransProcess INSTANCE = new TransProcess();
    private final SecureRandom random = new SecureRandom();

    public static TransProcess getInstance() { return INSTANCE; }

    public int doContactTransAsyncOnline(Context context, TransInfoBean bean, ProcessInterface pi) {
        return run("chip", bean, pi);
    }

    public int contactTransLess(Context context, TransInfoBean bean, ProcessInterface pi) {
        return run("contactless", bean, pi);
    }

    /** Decodes the stripe layout BankCard.readCard writes; null when the buffer holds no track. */
    public TrackData unpackTrackData(byte[] out) {
        if (out == null || out.length < 3 || out[0] != 0) return null;
        String[] t = new String[2];
        for (int k = 0, i = 1; k < 2; k++) {
            int n = i < out.length ? out[i++] & 0xFF : 0;
            if (i + n > out.length) return null;
            t[k] = n == 0 ? null : new String(out, i, n, StandardCharsets.US_ASCII);
            i += n;
        }
        return t[0] == null && t[1] == null ? null : new TrackData(t[0], t[1]);
    }

    private int run(String iface, TransInfoBean bean, ProcessInterface pi) {
        BankCard reader = SDKInstance.mBankCard;
        Map<String, byte[]> tags = SDKInstance.mEmvCore.tags;
        tags.clear();
        TestCard card = reader.inReader(iface);
        if (card == null) return ERR_ABORTED;
        boolean chip = "chip".equals(iface);
        card.tags.forEach((k, v) -> put(k, v));
        terminalData(bean, chip);
        if (!card.apps.isEmpty()) {
            String[] labels = new String[card.apps.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = card.apps.get(i).label;
            int i = labels.length > 1 ? pi.processMutilAID(labels) : 0;
            if (reader.inReader(iface) == null || i < 0 || i >= labels.length) return ERR_ABORTED;
            TestCard.App app = card.apps.get(i);
            put("4F", app.aid);
            put("84", app.aid);
            put("9F06", app.aid);
            put("50", ascii(app.label));
        }
        if (card.pan != null) put("5A", padF(card.pan));
        if (card.track2 != null) put("57", padF(card.track2.replace('=', 'D')));
        pi.displayPan(card.pan);
        if (reader.inReader(iface) == null) return ERR_ABORTED;
        amounts(pi.setTransAmount());
        // A real EMV kernel chooses the cardholder verification method from the card's CVM list
        // (tag 8E). This stub fixes it by interface, and later by the PIN settings of the test
        // card, ignoring any 8E the card file puts in the tags.
        String cvm = chip ? "1E0000" : "1F0002"; // signature / no CVM
        if (chip) {
            pi.customCVM();
        } else if (card.amexOutcome != null) {
            pi.onAmexOutCome(ByteUtil.hexString2Bytes(card.amexOutcome));
        }
        if (card.endCode != null) return (int) Long.parseLong(card.endCode, 16);
        if (card.pin != null) {
            cvm = pin(pi, card.pin);
            if (cvm == null) return ERR_ABORTED;
        }
        put("9F34", cvm);
        if (reader.inReader(iface) == null) return ERR_ABORTED;
        // Sets 9F27 to 80 (an ARQC) by itself, whereas a real EMV kernel takes this value from the
        // card's response to the first GENERATE AC, a command this stub never sends.
        put("9F27", "80");
        OnlineResult r = pi.processOnline();
        boolean approved = r != null && r.getTransStatus() == 0 && !card.declinesApproval;
        if (r != null) {
            if (r.getDE39() != null) put("8A", ascii(r.getDE39()));
            put("91", r.getTag91Data());
            put("71", r.getTag71Data());
            put("72", r.getTag72Data());
        }
        // The final 9F27 (40 approved, 00 declined) comes here from the host's transStatus and the
        // card file's declinesApproval flag, while a real EMV kernel reads it from the card's
        // response to the second GENERATE AC.
        put("9F27", approved ? "40" : "00");
        return approved ? 0 : ERR_DECLINED;
    }

    /** The PIN pad steps; returns the CVM results (9F34), or null when the PIN was not entered. */
    private static String pin(ProcessInterface pi, TestCard.Pin p) {
        PINSetting setting = pi.ConfigTransTPK();
        pi.displayPINPAD();
        int left = p.tries;
        int code = 0;
        for (int attempt = 0; left > 0; attempt++) {
            pi.refreshPINPADLayout(0, p.digits, left, "1234567890");
            pi.getPINPADButton();
            code = attempt < p.wrong ? 0 : p.result;
            if (code == 0) for (int i = 1; i <= p.digits; i++) pi.updatePINPAD(i);
            pi.pinPadResult(code, 0, code == 0 ? p.digits : 0, null);
            if (code != 0) break;
            pi.displayOfflinePinVerifyResult();
            if (attempt >= p.wrong) break;
            pi.offLinePinOnFailure(--left, new CountDownLatch(1));
        }
        pi.dismissPINPAD();
        if (code == 0 && left > 0) return "010002";
        return code == PIN_BYPASS && setting != null && setting.isBypass() ? "1F0000" : null;
    }

    private void terminalData(TransInfoBean b, boolean chip) {
        amounts(b.getTransAmount());
        Date now = new Date();
        put("9A", new SimpleDateFormat("yyMMdd", Locale.US).format(now));
        put("9F21", new SimpleDateFormat("HHmmss", Locale.US).format(now));
        put("9C", b.getTransType9C() != null ? b.getTransType9C() : "00");
        put("9F37", String.format("%08X", random.nextInt()));
        put("9F41", String.format("%08d", b.getTransNumber()));
        put("9F39", chip ? "05" : "07");
        TerminalSetting s = b.getTerminalSetting();
        if (s == null) return;
        put("9F1A", pad4(s.getCountryCode_9F1A()));
        put("5F2A", pad4(s.getTransCurrencyCode_5F2A()));
        put("9F33", s.getTerminalCap_9F33() == null ? null : s.getTerminalCap_9F33().replace("0x", ""));
        put("9F35", s.getTerminalType_9F35());
        put("9F40", s.getExTerminalCap_9F40());
        if (!chip) put("9F66", s.getTTQ_9F66());
        put("9F16", ascii(s.getMerchantId_9F16()));
        put("9F4E", ascii(s.getMerchantName()));
        put("9F1C", ascii(s.getTerminalId_9F1C()));
    }

    private static void amounts(TransAmount a) {
        if (a == null) return;
        put("9F02", String.format("%012d", a.getAmount()));
        put("9F03", String.format("%012d", a.getOtherAmount()));
    }

    private static void put(String tag, String hex) {
        if (hex != null) SDKInstance.mEmvCore.tags.put(tag.toUpperCase(Locale.US), ByteUtil.hexString2Bytes(hex));
    }

    private static String ascii(String s) {
        return s == null ? null : ByteUtil.bytes2HexString(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static String padF(String s) {
        return s.length() % 2 == 0 ? s : s + "F";
    }

    private static String pad4(String s) {
        return s == null ? null : String.format("%4s", s).replace(' ', '0');
    }
}
