// Stand-in for the installer host's com.zerog.ui.gui.SystemiSubinstallerProgressDialog (installer runtime, not served): only the members the installer actions call.
package com.zerog.ui.gui;

import com.zerog.ia.installer.events.iseries.SystemiMMProgressListener;
import java.awt.Dialog;
import java.awt.Frame;

public class SystemiSubinstallerProgressDialog extends Dialog implements SystemiMMProgressListener {
    public SystemiSubinstallerProgressDialog(Frame owner, String title, String text, Object action) { super(owner, title); }
    public void setProgressText(String text) {
    }
    public void incrementValue(int amount) {
    }
}
