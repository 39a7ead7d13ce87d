// Stand-in for the installer host's com.zerog.util.TemporaryDirectory (installer runtime, not served): the installer's temporary folder (the system one here).
package com.zerog.util;

import java.io.File;
import java.io.IOException;

public class TemporaryDirectory {
    public static File getCommonInstance() throws IOException { return new File(System.getProperty("java.io.tmpdir")); }
    public static File getSystemInstance() throws IOException { return getCommonInstance(); }
}
