// Stand-in for the installer host's com.zerog.ia.installer.InstallerMetaDataCache (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer;

public class InstallerMetaDataCache {
    public static final InstallerMetaDataCache INSTANCE = new InstallerMetaDataCache();
    public InstallerMetaData get(InstallPiece piece) { return null; }
}
