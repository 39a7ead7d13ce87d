// Stand-in for the installer host's com.zerog.ia.api.pub.InstallException (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
    public InstallException(String message) { super(message); }
}
