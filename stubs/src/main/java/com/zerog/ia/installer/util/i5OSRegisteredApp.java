// Stand-in for the installer host's com.zerog.ia.installer.util.i5OSRegisteredApp (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.util;

public class i5OSRegisteredApp {
    public String getInstance() { return null; }
    public String getRelease() { return null; }
}
