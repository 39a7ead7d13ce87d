// Stand-in for the installer host's com.zerog.ia.installer.actions.AbstractFileOperations (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.actions;

public class AbstractFileOperations {
    public static String[] getSerializableProperties() { return new String[0]; }
}
