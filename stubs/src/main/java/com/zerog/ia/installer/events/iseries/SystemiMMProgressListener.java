// Stand-in for the installer host's com.zerog.ia.installer.events.iseries.SystemiMMProgressListener (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.events.iseries;

public interface SystemiMMProgressListener {
}
