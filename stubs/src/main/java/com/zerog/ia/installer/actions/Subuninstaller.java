// Stand-in for the installer host's com.zerog.ia.installer.actions.Subuninstaller (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.InstallPiece;

public class Subuninstaller extends InstallPiece {
}
