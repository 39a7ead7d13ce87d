// Stand-in for the installer host's com.zerog.util.expanders.ExpandToDiskZip (installer runtime, not served): the archive expander (the stand-in host has no archives to expand).
package com.zerog.util.expanders;

import java.io.InputStream;

public class ExpandToDiskZip {
    public void addExpandListener(Object listener) {
    }
    public void setTargetCheck(Object check) {
    }
    public void ab(InputStream source, String destination, boolean uninstall, String prefix, boolean rollbackCancel,
            boolean rollbackError) {
    }
}
