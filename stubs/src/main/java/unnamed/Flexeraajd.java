// Stand-in for the installer host's unnamed.Flexeraajd (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraajd {
    public static final int bi = 0;
    public static final int bj = 1;
    public static boolean ae(int permission) { return false; }
}
