// Stand-in for the installer host's unnamed.Flexeraau5 (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraau5 {
}
