// Stand-in for the installer host's com.zerog.util.zip.ZipCreator (installer runtime, not served): only the members the installer actions call.
package com.zerog.util.zip;

public class ZipCreator {
}
