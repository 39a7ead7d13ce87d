// Stand-in for the installer host's com.zerog.ia.installer.hosts.JEEHostable (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.hosts;

public interface JEEHostable {
}
