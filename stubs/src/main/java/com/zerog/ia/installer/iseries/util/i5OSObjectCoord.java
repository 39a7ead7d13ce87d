// Stand-in for the installer host's com.zerog.ia.installer.iseries.util.i5OSObjectCoord (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.util;

import com.ibm.as400.access.AS400;

public class i5OSObjectCoord {
    public static AS400 getAS400Object() { throw new IllegalStateException("no IBM i system"); }
    public void validatePoolPrerequisites() { getAS400Object(); }
    public boolean isConnectionPoolReady() { return false; }
    public void setupPool(int maxSize, int initSize) { getAS400Object(); }
    public AS400 i5OSCoordPoolGet(boolean wait) { return getAS400Object(); }
    public void i5OSCoordPoolReturn(AS400 system) {
    }
}
