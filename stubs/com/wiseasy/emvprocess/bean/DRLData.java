// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): contactless kernel settings (filled by Gson).
package com.wiseasy.emvprocess.bean;

public class DRLData {
}
