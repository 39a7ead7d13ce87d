// Stand-in for the installer host's com.zerog.ia.api.pub.InstallerProxy (installer runtime, not served): the installer variables, held in the host's one variable map.
package com.zerog.ia.api.pub;

import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.util.VariableManager;

public class InstallerProxy {
    public InstallerProxy() {
    }
    public InstallerProxy(Installer installer) {
    }
    public String substitute(String s) { return VariableManager.getInstance().substitute(s); }
    public void setVariable(String name, Object value) { VariableManager.getInstance().setVariable(name, value); }
}
