// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): how the PIN pad collects the PIN.
package com.wiseasy.emvprocess.bean;

public class PINSetting {
    private String packageName, pan;
    private boolean bypass, DUKPT, fixLayout;
    private int minPINLength, maxPINLength, timeOut;

    public String getPackageName() { return packageName; }
    public void setPackageName(String v) { packageName = v; }
    public boolean isBypass() { return bypass; }
    public void setBypass(boolean v) { bypass = v; }
    public int getMinPINLength() { return minPINLength; }
    public void setMinPINLength(int v) { minPINLength = v; }
    public int getMaxPINLength() { return maxPINLength; }
    public void setMaxPINLength(int v) { maxPINLength = v; }
    public int getTimeOut() { return timeOut; }
    public void setTimeOut(int v) { timeOut = v; }
    public boolean isDUKPT() { return DUKPT; }
    public void setDUKPT(boolean v) { DUKPT = v; }
    public String getPan() { return pan; }
    public void setPan(String v) { pan = v; }
    public void setFixLayout(boolean v) { fixLayout = v; }
}
