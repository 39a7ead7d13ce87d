// Stand-in for the installer host's com.zerog.ia.installer.AAMgr (installer runtime, not served): the installer's window manager (no window here).
package com.zerog.ia.installer;

public class AAMgr {
    public static AAMgr getInstance() { return new AAMgr(); }
    public Object getAAFrame() { return null; }
    public void showWaitCursor(boolean wait) {
    }
}
