// Stand-in for the installer host's com.zerog.ia.api.pub.UninstallerAccess (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.api.pub;

public interface UninstallerAccess {
}
