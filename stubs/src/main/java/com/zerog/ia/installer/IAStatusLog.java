// Stand-in for the installer host's com.zerog.ia.installer.IAStatusLog (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer;

public class IAStatusLog {
    public static IAStatusLog getInstance() { return new IAStatusLog(); }
    public void addStatus(IAStatus status) {
    }
}
