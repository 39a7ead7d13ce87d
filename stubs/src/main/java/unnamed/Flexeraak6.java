// Stand-in for the installer host's unnamed.Flexeraak6 (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public interface Flexeraak6 {
    void statusChanged(Flexeraak5 event);
}
