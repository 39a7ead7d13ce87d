// Stand-in for the installer host's com.zerog.ia.installer.iseries.util.RemoteJavaCallService (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.util;

public class RemoteJavaCallService {
    public static class InvalidPlatformException extends Exception {
        public InvalidPlatformException(String message) { super(message); }
    }

    public void setParametersAndExec(String[] parameters, String localDir, String remoteDir, String jobName) {
    }
    public void setCaptureOutputEnabled(boolean enabled) {
    }
    public void setWait(boolean wait) {
    }
    public void run() { throw new IllegalStateException("no IBM i system"); }
    public void stop() {
    }
}
