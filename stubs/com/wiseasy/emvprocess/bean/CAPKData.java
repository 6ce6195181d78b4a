// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): a certification authority public key (filled by Gson).
package com.wiseasy.emvprocess.bean;

public class CAPKData {
    private String rid;

    public String getRid() { return rid; }
}
