// Stand-in for the installer host's com.zerog.ia.installer.util.SubInstallerVariableAtom (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.util;

public class SubInstallerVariableAtom {
    public String getName() { return null; }
    public String getValue() { return null; }
    public int getPhase() { return 0; }
    public int getType() { return 0; }
}
