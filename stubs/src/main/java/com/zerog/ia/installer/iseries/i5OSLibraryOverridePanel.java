// Stand-in for the installer host's com.zerog.ia.installer.iseries.i5OSLibraryOverridePanel (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.iseries;

public class i5OSLibraryOverridePanel {
    public void tokenizeList(String libraries) {
    }
    public String[] getDefaultLibnames() { return new String[0]; }
    public void overrideLibrary(String library, String override) {
    }
}
