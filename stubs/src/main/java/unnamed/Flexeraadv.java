// Stand-in for the installer host's unnamed.Flexeraadv (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraadv {
    public static Flexeraadv aa() { return new Flexeraadv(); }
    public void av(String name, Object a, Object b, String message) {
    }
}
