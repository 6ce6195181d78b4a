// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the acquirer's key as loaded into the key manager.
package com.wiseasy.emvprocess.bean;

public class AcquirerKey {
    private String packageName, azKeyValue, azKCVValue, azKSN;
    private int keyType, algorithmType;
    private boolean plainText;

    public String getPackageName() { return packageName; }
    public void setPackageName(String v) { packageName = v; }
    public void setKeyType(int v) { keyType = v; }
    public void setAzKeyValue(String v) { azKeyValue = v; }
    public void setAzKCVValue(String v) { azKCVValue = v; }
    public String getAzKSN() { return azKSN; }
    public void setAzKSN(String v) { azKSN = v; }
    public void setAlgorithmType(int v) { algorithmType = v; }
    public void setIsPlainText(boolean v) { plainText = v; }
}
