// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the SDK's device objects.
package com.wiseasy.emvprocess;

import android.content.Context;

import wangpos.sdk4.libbasebinder.Core;

public final class SDKInstance {
    public static final Core mCore = new Core();
    public static final EmvCore mEmvCore = new EmvCore();
    public static final BankCard mBankCard = new BankCard();
    static volatile Context context;

    private SDKInstance() {}

    public static void initSDK(Context c) {
        context = c;
    }
}
