// Stand-in for the installer host's com.zerog.ia.installer.util.Preferences (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.util;

public class Preferences {
    public static boolean isSIOn() { return false; }
}
