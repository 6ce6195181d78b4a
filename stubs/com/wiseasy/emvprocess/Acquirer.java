// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): loads the acquirer's key into the key manager,
// which here keeps only its key serial number.
package com.wiseasy.emvprocess;

import com.wiseasy.emvprocess.bean.AcquirerKey;

import wangpos.sdk4.libkeymanagerbinder.Key;

public final class Acquirer {
    private static final Acquirer INSTANCE = new Acquirer();

    private Acquirer() {}

    public static Acquirer getInstance() { return INSTANCE; }

    public int addAcquireKey(AcquirerKey key) {
        return Key.loadKsn(SDKInstance.context, key.getPackageName(), key.getAzKSN());
    }
}
