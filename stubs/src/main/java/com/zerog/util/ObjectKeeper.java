// Stand-in for the installer host's com.zerog.util.ObjectKeeper (installer runtime, not served): only the members the installer actions call.
package com.zerog.util;

public class ObjectKeeper {
    public static void addObject(Object o) {
    }
}
