// Stand-in for the installer host's com.zerog.ia.installer.uninstall.UninstallService (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.uninstall;

public interface UninstallService {
}
