// Stand-in for the installer host's unnamed.Flexeraauv (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraauv {
    public static boolean an() { return false; }
    public static void ad(String s) { System.err.println(s); }
    public static void ag(String s) { System.err.println(s); }
    public static void ah(String s) { System.err.println(s); }
    public static void ai(String s) { System.err.println(s); }
    public static void aj(String s) { System.err.println(s); }
    public static void at(String s, Throwable t) { System.err.println(s); }
    public static void au(String s, Throwable t) { System.err.println(s); }
}
