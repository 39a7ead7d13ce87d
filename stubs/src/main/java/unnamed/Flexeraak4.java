// Stand-in for the installer host's unnamed.Flexeraak4 (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraak4 extends Exception {
}
