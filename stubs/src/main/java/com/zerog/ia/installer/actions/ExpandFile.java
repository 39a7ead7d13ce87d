// Stand-in for the installer host's com.zerog.ia.installer.actions.ExpandFile (installer runtime, not served): the action that expands an archive; only the members the installer actions call.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;
import com.zerog.util.expanders.ExpandToDiskZip;
import java.util.Hashtable;
import unnamed.Flexeraaki;

public class ExpandFile extends FileAction {
    public static final String NONE_YET = "";
    public Flexeraaki aa;
    public ExpandToDiskZip expandHandler;
    private boolean shouldUninstall;

    public void setShouldUninstall(boolean b) { shouldUninstall = b; }
    public boolean getShouldUninstall() { return shouldUninstall; }
    public void setMacBinary(boolean b) {
    }
    public boolean getRollbackEnabledCancel() { return false; }
    public boolean getRollbackEnabledError() { return false; }
    public String getDestinationPath() { return null; }
    public String makeZipArchivePath() { return null; }
    public Object createTargetCheck() { return null; }
    public Object getInstallComponent() { return null; }
    public boolean checkRulesSelf(Hashtable rules) { return true; }
}
