// Stand-in for the installer host's unnamed.Flexeraakz (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraakz {
    public static Flexeraakz aa() { return new Flexeraakz(); }
    public Flexeraaky ab(String path) { return new Flexeraaky(path); }
}
