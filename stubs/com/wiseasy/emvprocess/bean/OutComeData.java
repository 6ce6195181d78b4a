// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): contactless outcome values.
package com.wiseasy.emvprocess.bean;

public class OutComeData {
    private String DF8129_Value, DF8116_Value, DF8115_Value;

    public String getDF8129_Value() { return DF8129_Value; }
    public String getDF8116_Value() { return DF8116_Value; }
    public String getDF8115_Value() { return DF8115_Value; }
}
