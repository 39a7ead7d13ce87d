// Stand-in for the installer host's unnamed.Flexeraauq (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraauq {
    public Flexeraauq(String command, String[] arguments) {
    }
    public void ah(boolean b) {
    }
    public void ai(boolean b) {
    }
    public void run() {
    }
    public String aj() { return ""; }
    public String ak() { return ""; }
}
