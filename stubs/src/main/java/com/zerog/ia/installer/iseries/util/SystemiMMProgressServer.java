// Stand-in for the installer host's com.zerog.ia.installer.iseries.util.SystemiMMProgressServer (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.util;

import com.zerog.ia.installer.events.iseries.SystemiMMProgressListener;
import com.zerog.ia.installer.iseries.service.i5OSService;
import java.io.IOException;

public class SystemiMMProgressServer {
    private String path;

    public void setPath(String path) { this.path = path; }
    public String getPath() { return path; }
    public void startProgressServer() throws IOException {
    }
    public void addProgressListener(SystemiMMProgressListener listener) {
    }
    public void setRemotePath(i5OSService service, String path) {
    }
    public void disconnect() {
    }
}
