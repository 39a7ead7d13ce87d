// Stand-in for the installer host's com.zerog.ia.installer.actions.Subinstaller (installer runtime, not served): the action that runs a merge module; only the members the installer actions call.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import java.io.File;
import java.util.Vector;

public class Subinstaller extends InstallPiece {
    public static final String NONE_YET = "";
    public boolean as;
    public String at;
    public String a1;
    public Vector av = new Vector();
    public boolean aw;
    public boolean ax;
    public File af;
    private String resourceName;
    private String resourcePath;
    private boolean inheritsParentInstallDir;

    public IAStatus installSelf() { return new IAStatus(this, 95); }
    public String getResourceName() { return resourceName; }
    public void setResourceName(String s) { resourceName = s; }
    public String getResourcePath() { return resourcePath; }
    public void setResourcePath(String s) { resourcePath = s; }
    public boolean getInheritsParentInstallDir() { return inheritsParentInstallDir; }
    public void setInheritsParentInstallDir(boolean b) { inheritsParentInstallDir = b; }
    public String getInstallTimeSubInstallerPath() { return null; }
    public String getRemoteTempPath() { return null; }
    public void installMergeModule(File mergeModule) {
    }
    public void ae(File payload) {
    }
    public void ap() {
    }
    public void aq() {
    }
}
