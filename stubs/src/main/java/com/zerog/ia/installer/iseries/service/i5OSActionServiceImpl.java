// Stand-in for the installer host's com.zerog.ia.installer.iseries.service.i5OSActionServiceImpl (installer runtime, not served): the base of the IBM i restore actions (no IBM i system is reachable here, so a restore fails).
package com.zerog.ia.installer.iseries.service;

import com.ibm.as400.access.IFSFile;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.util.zip.ZipCreator;
import java.io.IOException;
import java.io.InputStream;

public class i5OSActionServiceImpl extends InstallPiece {
    public static final String FILE_SIZE_FIELD = "fileSize";
    public static final String TEMPFILENAMEQSYSFORMAT = "QTEMP/QIATEMP";
    public static final String TEMPFILENAMEIFSFORMAT = "/QSYS.LIB/QTEMP.LIB/QIATEMP.FILE";
    public transient i5OSService i5;
    public String[] moreSaveParms;

    public i5OSActionServiceImpl() {
    }
    public i5OSActionServiceImpl(i5OSService service) { i5 = service; }
    public IAStatus install(InstallerProxy ip) throws InstallException { return performRestore(ip); }
    public IAStatus performRestore(InstallerProxy ip) throws InstallException {
        throw new InstallException("no IBM i system");
    }
    public String[] uninstall(String data) { return null; }
    public void setifsTempFile(IFSFile file) {
    }
    public void mkdirs(IFSFile dir) {
    }
    public void addDeployedDir(String dir) {
    }
    public void addDirectoryToResource() {
    }
    public void zipCustomCodeSelf(ZipCreator creator) {
    }
    public void debugMsg(String message) {
    }
    public String getVisualNameSelf() { return null; }
    public boolean hasInstallPermissions() { return false; }
    public String getLogDescription() { return null; }
    public InputStream getResourceInputStream() throws IOException { return null; }
}
