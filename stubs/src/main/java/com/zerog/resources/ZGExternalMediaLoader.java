// Stand-in for the installer host's com.zerog.resources.ZGExternalMediaLoader (installer runtime, not served): the installer media (the stand-in host has none).
package com.zerog.resources;

import com.zerog.ia.installer.context.FileActionResource;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ZGExternalMediaLoader {
    public static ZGExternalMediaLoader aa() { return new ZGExternalMediaLoader(); }
    public InputStream ac(String path) { return null; }
    public FileActionResource ae(String name) throws IOException { throw new FileNotFoundException(name); }
}
