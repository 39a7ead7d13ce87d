// Stand-in for the installer host's com.zerog.ia.installer.context.FileActionResource (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.context;

import java.io.IOException;
import java.io.InputStream;

public interface FileActionResource {
    InputStream getInputStream() throws IOException;
    long getSize();
}
