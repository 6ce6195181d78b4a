// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the kernel's callbacks into the app.
package com.wiseasy.emvprocess.interfaces;

import com.wiseasy.emvprocess.bean.CVMItem;
import com.wiseasy.emvprocess.bean.OnlineResult;
import com.wiseasy.emvprocess.bean.PINSetting;
import com.wiseasy.emvprocess.bean.PinPadConfig;
import com.wiseasy.emvprocess.bean.TransAmount;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public interface ProcessInterface {
    int processMutilAID(String[] appNames);

    void displayPan(String pan);

    int interruptibleEMV(String message);

    void onAmexOutCome(byte[] outcomeTlv);

    void onUIDisplay(int code);

    OnlineResult processOnline();

    void processAdvice(byte[] advice);

    void displayOfflinePinVerifyResult();

    PinPadConfig getPINPADButton();

    void displayPINPAD();

    void refreshPINPADLayout(int pinType, int pinLength, int remainingAttempt, String numberOrder);

    void updatePINPAD(int count);

    void pinPadResult(int result, int isPinUpload, int pinLen, byte[] pinBlock);

    void dismissPINPAD();

    ArrayList<CVMItem> customCVM();

    int offLinePinOnFailure(int result, CountDownLatch latch);

    PINSetting ConfigTransTPK();

    TransAmount setTransAmount();
}
