// Stand-in for the installer host's unnamed.Flexeraavc (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

import java.io.File;

public class Flexeraavc extends File {
    public Flexeraavc(String path) { super(path); }
    public Flexeraavc(String parent, String child) { super(parent, child); }
    public Flexeraavc(File parent, String child) { super(parent, child); }
    public boolean as(File target) { return false; }
}
