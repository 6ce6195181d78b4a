// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the host's answer handed back to the kernel. transStatus 0 is approval; -1 means not set.
package com.wiseasy.emvprocess.bean;

public class OnlineResult {
    private int transStatus = -1;
    private String DE39, DE38, tag91Data, tag71Data, tag72Data;

    public int getTransStatus() { return transStatus; }
    public void setTransStatus(int v) { transStatus = v; }
    public String getDE39() { return DE39; }
    public void setDE39(String v) { DE39 = v; }
    public String getDE38() { return DE38; }
    public void setDE38(String v) { DE38 = v; }
    public String getTag91Data() { return tag91Data; }
    public void setTag91Data(String v) { tag91Data = v; }
    public String getTag71Data() { return tag71Data; }
    public void setTag71Data(String v) { tag71Data = v; }
    public String getTag72Data() { return tag72Data; }
    public void setTag72Data(String v) { tag72Data = v; }
}
