// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): one AID entry of the kernel's table.
package com.wiseasy.emvprocess.bean;

public class AIDData {
    private BaseAIDData baseAIDData;
    private CLAIDData clAIDData;

    public BaseAIDData getBaseAIDData() { return baseAIDData; }
    public void setBaseAIDData(BaseAIDData v) { baseAIDData = v; }
    public CLAIDData getClAIDData() { return clAIDData; }
    public void setClAIDData(CLAIDData v) { clAIDData = v; }
}
