// Stand-in for the installer host's com.zerog.resources.ZGBuildOutputStream (installer runtime, not served): only the members the installer actions call.
package com.zerog.resources;

public class ZGBuildOutputStream {
}
