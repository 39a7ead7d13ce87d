// Stand-in for the installer host's com.zerog.ia.installer.InstallerInfoData (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer;

public class InstallerInfoData {
    public String getInstallerName() { return "install"; }
}
