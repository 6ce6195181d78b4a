// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): loads kernel configuration into the EMV core.
package com.wiseasy.emvprocess;

import com.wiseasy.emvprocess.bean.AIDData;
import com.wiseasy.emvprocess.bean.CAPKData;
import com.wiseasy.emvprocess.bean.DRLAmexData;
import com.wiseasy.emvprocess.bean.DRLData;
import com.wiseasy.emvprocess.bean.PaypassTerminalConfig;
import com.wiseasy.emvprocess.bean.TermParamData;

public final class KernelInit {
    private KernelInit() {}

    public static int addAID(AIDData d) { return SDKInstance.mEmvCore.load(d); }

    public static int addCAPK(CAPKData d) { return SDKInstance.mEmvCore.load(d); }

    public static int addDRLPayWave(DRLData d) { return SDKInstance.mEmvCore.load(d); }

    public static int addPaypassTerminalConfig(PaypassTerminalConfig d) { return SDKInstance.mEmvCore.load(d); }

    public static int addDRLAmex(DRLAmexData d) { return SDKInstance.mEmvCore.load(d); }

    public static int setTermParamAmex(TermParamData d) { return SDKInstance.mEmvCore.load(d); }
}
