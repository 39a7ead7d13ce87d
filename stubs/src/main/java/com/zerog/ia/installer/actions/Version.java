// Stand-in for the installer host's com.zerog.ia.installer.actions.Version (installer runtime, not served): a version number; only the members the installer actions call.
package com.zerog.ia.installer.actions;

public class Version {
    private String version;

    public void setVersionFromString(String s) { version = s; }
    public boolean isValid() { return false; }
    public int compareTo(Version other) { return version.compareTo(other.version); }
}
