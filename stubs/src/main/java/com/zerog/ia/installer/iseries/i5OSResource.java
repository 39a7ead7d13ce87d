// Stand-in for the installer host's com.zerog.ia.installer.iseries.i5OSResource (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.iseries;

public class i5OSResource {
    public void setResourceArguments(String[] arguments) {
    }
}
