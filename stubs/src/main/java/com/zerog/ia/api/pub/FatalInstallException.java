// Stand-in for the installer host's com.zerog.ia.api.pub.FatalInstallException (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.api.pub;

public class FatalInstallException extends InstallException {
    public FatalInstallException(String message) { super(message); }
}
