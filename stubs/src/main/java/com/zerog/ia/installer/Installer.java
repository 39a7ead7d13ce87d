// Stand-in for the installer host's com.zerog.ia.installer.Installer (installer runtime, not served): the installer being run; only the members the installer actions call.
package com.zerog.ia.installer;

public class Installer {
    public boolean getIsMergeModule() { return false; }
    public boolean getNotUpdateGlobalRegistry() { return false; }
    public boolean shouldInstallBundledVM() { return false; }
    public String getBundledJREDestPath() { return null; }
    public String getMacOSXPermissions() { return null; }
    public String getVMSelectedByUser() { return null; }
    public int getJREInstallDirectory() { return 0; }
    public String getJREDirectoryName() { return null; }
    public InstallerInfoData getInstallerInfoData() { return new InstallerInfoData(); }
}
