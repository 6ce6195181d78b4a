// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): terminal data the kernel puts into the transaction's tags.
package com.wiseasy.emvprocess.bean;

import android.content.Context;

public class TerminalSetting {
    private String merchantId_9F16, merchantName, terminalId_9F1C, terminalType_9F35, terminalCap_9F33,
            exTerminalCap_9F40, countryCode_9F1A, transCurrencyCode_5F2A, TTQ_9F66, displayOfflinePINRetryTime;

    public TerminalSetting(Context context) {}

    public String getMerchantId_9F16() { return merchantId_9F16; }
    public void setMerchantId_9F16(String v) { merchantId_9F16 = v; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String v) { merchantName = v; }
    public String getTerminalId_9F1C() { return terminalId_9F1C; }
    public void setTerminalId_9F1C(String v) { terminalId_9F1C = v; }
    public String getTerminalType_9F35() { return terminalType_9F35; }
    public void setTerminalType_9F35(String v) { terminalType_9F35 = v; }
    public String getTerminalCap_9F33() { return terminalCap_9F33; }
    public void setTerminalCap_9F33(String v) { terminalCap_9F33 = v; }
    public String getExTerminalCap_9F40() { return exTerminalCap_9F40; }
    public void setExTerminalCap_9F40(String v) { exTerminalCap_9F40 = v; }
    public String getCountryCode_9F1A() { return countryCode_9F1A; }
    public void setCountryCode_9F1A(String v) { countryCode_9F1A = v; }
    public String getTransCurrencyCode_5F2A() { return transCurrencyCode_5F2A; }
    public void setTransCurrencyCode_5F2A(String v) { transCurrencyCode_5F2A = v; }
    public String getTTQ_9F66() { return TTQ_9F66; }
    public void setTTQ_9F66(String v) { TTQ_9F66 = v; }
    public String getDisplayOfflinePINRetryTime() { return displayOfflinePINRetryTime; }
    public void setDisplayOfflinePINRetryTime(String v) { displayOfflinePINRetryTime = v; }
}
