// Stand-in for the installer host's com.zerog.ia.installer.actions.InstallFile (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.InstallPiece;
import java.io.IOException;
import java.io.InputStream;
import unnamed.Flexeraak4;
import unnamed.Flexeraak5;
import unnamed.Flexeraaky;

public class InstallFile {
    public static Flexeraak5 installFile(InputStream in, Flexeraaky file, InstallPiece piece, long size)
            throws Flexeraak4, IOException {
        return file.ac(in);
    }
}
