// Stand-in for the installer host's unnamed.Flexeraapl (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraapl {
    public static Flexeraapl ai() { return new Flexeraapl(); }
    public void am(boolean b) {
    }
}
