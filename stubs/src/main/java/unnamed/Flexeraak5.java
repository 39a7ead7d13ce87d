// Stand-in for the installer host's unnamed.Flexeraak5 (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraak5 {
    public void ab(float f) {
    }
    public long al() { return 0; }
}
