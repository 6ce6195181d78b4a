// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): the PIN pad's buttons, bound by the app.
package com.wiseasy.emvprocess.bean;

import android.widget.Button;

public class PinPadConfig {
    public Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btncancel, btnconfirm, btnclean;
}
