// Stand-in for the installer host's unnamed.Flexeraawr (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraawr {
    public static Flexeraawr aq() { return new Flexeraawr(); }
    public void at(String path, int[] a, String[] b, boolean c) {
    }
    public void au(String path, String a, boolean b, boolean c) {
    }
    public void ax() {
    }
}
