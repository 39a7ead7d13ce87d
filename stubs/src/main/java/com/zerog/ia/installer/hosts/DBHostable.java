// Stand-in for the installer host's com.zerog.ia.installer.hosts.DBHostable (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.hosts;

public interface DBHostable {
}
