// Stand-in for the installer host's unnamed.Flexeraaqt (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

import java.util.Properties;

public class Flexeraaqt {
    public static int al() { return 0; }
    public static Properties ar() { return new Properties(); }
}
