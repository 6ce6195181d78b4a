// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): library start-up; nothing to start here.
package com.wiseasy.emvprocess;

public final class LibInit {
    private LibInit() {}

    public static void init(boolean debug) {}
}
