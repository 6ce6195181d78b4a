// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): common part of an AID entry (filled by Gson).
package com.wiseasy.emvprocess.bean;

public class BaseAIDData {
    private String AID_9F06;

    public String getAID_9F06() { return AID_9F06; }
}
