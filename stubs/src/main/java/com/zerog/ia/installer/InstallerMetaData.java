// Stand-in for the installer host's com.zerog.ia.installer.InstallerMetaData (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer;

import com.zerog.ia.installer.util.VariableManager;

public class InstallerMetaData {
    public VariableManager getVariableManager() { return VariableManager.getInstance(); }
}
