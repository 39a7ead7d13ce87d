// Stand-in for the installer host's com.zerog.ia.installer.InstallPiece (installer runtime, not served): the base of every install action; only the members the installer actions call.
package com.zerog.ia.installer;

import com.zerog.ia.installer.util.VariableManager;
import com.zerog.ia.installer.util.ZGPathManager;
import unnamed.Flexeraak5;

public class InstallPiece {
    public static VariableManager aa = VariableManager.getInstance();
    public static ZGPathManager ab = ZGPathManager.getInstance();
    public Installer af;

    public Installer getInstaller() { return af; }
    public void setInstaller(Installer installer) { af = installer; }
    public IAStatus installSelf() throws Exception { return new IAStatus(this, 95); }
    public void processEvent(Flexeraak5 event) {
    }
    public void ab(Object resource) {
    }
    public boolean ad() { return false; }
    public void ao() {
    }
}
