// Stand-in for the installer host's com.zerog.ia.installer.actions.ASCIIFileManipulator (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.actions;

public class ASCIIFileManipulator {
    public void manipulateFile(String source, String target, String search, String text, boolean replace, String after,
            boolean append) {
    }
}
