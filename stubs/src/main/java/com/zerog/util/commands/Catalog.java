// Stand-in for the installer host's com.zerog.util.commands.Catalog (installer runtime, not served): only the members the installer actions call.
package com.zerog.util.commands;

public class Catalog {
    public static Catalog getInstance() { return new Catalog(); }
    public boolean isCommandAvailable(Class command) { return true; }
}
