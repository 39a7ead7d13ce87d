// Stand-in for the installer host's com.zerog.ia.api.pub.CustomCodeAction (installer runtime, not served): the base of a custom code action the host calls.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
    public abstract void install(InstallerProxy ip) throws InstallException;
    public abstract void uninstall(UninstallerProxy up) throws InstallException;
    public abstract String getInstallStatusMessage();
    public abstract String getUninstallStatusMessage();
}
