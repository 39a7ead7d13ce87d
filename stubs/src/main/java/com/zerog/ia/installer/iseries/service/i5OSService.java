// Stand-in for the installer host's com.zerog.ia.installer.iseries.service.i5OSService (installer runtime, not served): no IBM i system is reachable here, so the calls that need one fail.
package com.zerog.ia.installer.iseries.service;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.IFSFile;
import java.io.File;

public interface i5OSService {
    AS400 geti5();
    AS400Message[] runCLCommand(String command);
    IFSFile createIFSTempFile();
    void createIFSFile(String path);
    void deleteIFSRecursively(IFSFile file);
    boolean testIFSPathExists(String path);
    String normalizePathToi5(String path);
    boolean isInstallRemote();
    String getIATempPath();
    void moveModule2Host(AS400 system, File payload, String location, boolean replace);
    void moveIFS2Client(AS400 system, IFSFile payload, String location, boolean replace);
}
