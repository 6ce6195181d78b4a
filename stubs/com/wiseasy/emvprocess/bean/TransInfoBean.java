// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): what the kernel is asked to run.
package com.wiseasy.emvprocess.bean;

public class TransInfoBean {
    private TransAmount transAmount;
    private int transNumber;
    private int transType;
    private String transType9C;
    private TerminalSetting terminalSetting;

    public TransAmount getTransAmount() { return transAmount; }
    public void setTransAmount(TransAmount transAmount) { this.transAmount = transAmount; }
    public int getTransNumber() { return transNumber; }
    public void setTransNumber(int transNumber) { this.transNumber = transNumber; }
    public int getTransType() { return transType; }
    public void setTransType(int transType) { this.transType = transType; }
    public String getTransType9C() { return transType9C; }
    public void setTransType9C(String transType9C) { this.transType9C = transType9C; }
    public TerminalSetting getTerminalSetting() { return terminalSetting; }
    public void setTerminalSetting(TerminalSetting terminalSetting) { this.terminalSetting = terminalSetting; }
}
