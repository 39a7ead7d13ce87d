// Stand-in for the installer host's com.zerog.util.ZGUtil (installer runtime, not served): platform flags and path helpers; only the members the installer actions call.
package com.zerog.util;

import java.io.File;

public class ZGUtil {
    private static final String OS = System.getProperty("os.name").toLowerCase();
    public static final boolean WIN32 = OS.startsWith("windows");
    public static final boolean MACOSX = OS.startsWith("mac");
    public static final boolean MACOS = false;
    public static final boolean UNIX = !WIN32;
    public static final boolean UNIX_LINUX = OS.startsWith("linux");
    public static final boolean UNIX_OS400 = OS.equals("os/400");

    public static boolean isDesignerConsoleMode() { return false; }
    public static boolean isRunningAuthenticated() { return false; }
    public static boolean getRunningPure() { return false; }
    public static String getUnixAdminGroupName() { return null; }
    public static File getResourceDirectory() { return new File(System.getProperty("user.dir")); }
    public static long getFileSize(String path) { return new File(path).length(); }
    public static String makeFileSourcePath(String path, String name) { return path == null || name == null ? "" : new File(path, name).getPath(); }
    public static String makeZipArchivePath(String path, String name) { return path == null ? name : path + "/" + name; }
    public static String removeTrailingSlashes(String s, boolean keepRoot) { return s.replaceAll("/+$", ""); }
    public static String replaceAll(String s, String target, String replacement) { return s.replace(target, replacement); }
}
