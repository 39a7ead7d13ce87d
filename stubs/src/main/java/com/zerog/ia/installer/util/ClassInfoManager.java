// Stand-in for the installer host's com.zerog.ia.installer.util.ClassInfoManager (installer runtime, not served): the designer's action registry; only the members the installer actions call.
package com.zerog.ia.installer.util;

public class ClassInfoManager {
    public static void aa(Class actionClass, String description, String icon) {
    }
}
