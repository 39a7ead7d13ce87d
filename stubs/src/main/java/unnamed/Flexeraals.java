// Stand-in for the installer host's unnamed.Flexeraals (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraals {
    public Flexeraals(Object component, String path, boolean a, boolean b, boolean c, boolean d) {
    }
}
