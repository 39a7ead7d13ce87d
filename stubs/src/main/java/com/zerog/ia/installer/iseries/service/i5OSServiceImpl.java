// Stand-in for the installer host's com.zerog.ia.installer.iseries.service.i5OSServiceImpl (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.service;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.IFSFile;
import java.io.File;

public class i5OSServiceImpl implements i5OSService {
    private static IllegalStateException noHost() { return new IllegalStateException("no IBM i system"); }
    public AS400 geti5() { throw noHost(); }
    public AS400Message[] runCLCommand(String command) { throw noHost(); }
    public AS400Message[] getLastMessageArray() { throw noHost(); }
    public IFSFile createIFSTempFile() { throw noHost(); }
    public void createIFSFile(String path) { throw noHost(); }
    public void deleteIFSRecursively(IFSFile file) { throw noHost(); }
    public boolean testIFSPathExists(String path) { throw noHost(); }
    public String normalizePathToi5(String path) { throw noHost(); }
    public boolean isInstallRemote() { throw noHost(); }
    public String getIATempPath() { throw noHost(); }
    public void moveModule2Host(AS400 system, File payload, String location, boolean replace) { throw noHost(); }
    public void moveIFS2Client(AS400 system, IFSFile payload, String location, boolean replace) { throw noHost(); }
}
