// Stand-in for the installer host's unnamed.Flexeraaca (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraaca {
    public static boolean ae;
    public static boolean ag;
}
