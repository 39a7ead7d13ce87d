// Stand-in for the installer host's com.zerog.ia.installer.context.FileActionContext (installer runtime, not served): an action's resources (the stand-in holds none).
package com.zerog.ia.installer.context;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileActionContext {
    public FileActionResource getFileActionResource(String name) throws IOException {
        throw new FileNotFoundException(name);
    }
}
