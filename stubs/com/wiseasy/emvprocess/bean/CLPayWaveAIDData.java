// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): contactless AID settings (filled by Gson).
package com.wiseasy.emvprocess.bean;

public class CLPayWaveAIDData extends CLAIDData {
}
