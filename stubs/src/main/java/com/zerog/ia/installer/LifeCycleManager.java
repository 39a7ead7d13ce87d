// Stand-in for the installer host's com.zerog.ia.installer.LifeCycleManager (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer;

public class LifeCycleManager {
    public static void pushInstaller(InstallerMetaData metaData) {
    }
    public static void popInstaller() {
    }
}
