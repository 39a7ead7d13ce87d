// Stand-in for the installer host's com.zerog.ia.installer.util.ZGPathManager (installer runtime, not served): source paths (kept as given).
package com.zerog.ia.installer.util;

public class ZGPathManager {
    public static ZGPathManager getInstance() { return new ZGPathManager(); }
    public String getSubstitutedFilePath(String s) { return s; }
    public String createPathBasedOnAccessPath(String s) { return s; }
    public String restorePath(String s) { return s; }
}
