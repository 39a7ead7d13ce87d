// Stand-in for the installer host's com.zerog.ia.installer.iseries.i5OSLibraryBaseOverride (installer runtime, not served): library overrides (none held: a library resolves to itself).
package com.zerog.ia.installer.iseries;

public class i5OSLibraryBaseOverride {
    public static void addOverride(String library, String override) {
    }
    public static String resolveLib(String library) { return library; }
}
