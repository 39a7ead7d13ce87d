// Stand-in for the installer host's com.zerog.util.IAResourceBundle (installer runtime, not served): the installer's text bundle (the stand-in gives each key back).
package com.zerog.util;

public class IAResourceBundle {
    public static String getValue(String key) { return key; }
}
