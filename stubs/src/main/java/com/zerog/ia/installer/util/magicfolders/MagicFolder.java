// Stand-in for the installer host's com.zerog.ia.installer.util.magicfolders.MagicFolder (installer runtime, not served): the installer's named folders (all the user's home here).
package com.zerog.ia.installer.util.magicfolders;

import java.io.File;

public class MagicFolder {
    public static File get(int id) { return new File(System.getProperty("user.home")); }
}
