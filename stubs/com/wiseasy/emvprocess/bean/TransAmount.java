// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): amounts of a transaction, in minor units.
package com.wiseasy.emvprocess.bean;

public class TransAmount {
    private long amount;
    private long otherAmount;

    public long getAmount() { return amount; }
    public void setAmount(long amount) { this.amount = amount; }
    public long getOtherAmount() { return otherAmount; }
    public void setOtherAmount(long otherAmount) { this.otherAmount = otherAmount; }
}
