// Stand-in for the installer host's com.zerog.ia.installer.actions.InstallConsoleAction (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.actions;

public class InstallConsoleAction {
    public long getEstimatedTimeToInstall() { return 0; }
    public long getEstimatedTimeToInstallSelf() { return 0; }
}
