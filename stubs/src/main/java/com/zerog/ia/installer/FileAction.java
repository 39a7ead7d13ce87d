// Stand-in for the installer host's com.zerog.ia.installer.FileAction (installer runtime, not served): only the members the installer actions call. It has no installer resources.
package com.zerog.ia.installer;

import com.zerog.ia.installer.context.FileActionContext;

public class FileAction extends InstallPiece {
    public FileActionContext getFileActionContext() { return new FileActionContext(); }
}
