// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): contactless part of an AID entry, one subclass per scheme (filled by Gson).
package com.wiseasy.emvprocess.bean;

public abstract class CLAIDData {
}
