// Stand-in for the installer host's com.zerog.ia.installer.util.DependenciesPropertyData (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.util;

public class DependenciesPropertyData {
    public DependenciesPropertyData(String name, String path) {
    }
}
