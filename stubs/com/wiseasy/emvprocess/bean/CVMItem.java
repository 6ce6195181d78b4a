// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): a cardholder verification method entry.
package com.wiseasy.emvprocess.bean;

public class CVMItem {
}
