// Stand-in for the installer host's unnamed.Flexeraava (installer runtime, not served): plain, named as the host names it; it decodes nothing.
package unnamed;

public class Flexeraava {
    public static String af(String s, int width) { return s; }
    public static String[] ab(String s, String delimiter) { return s.trim().isEmpty() ? new String[0] : s.trim().split(delimiter + "+"); }
    public static String ac(String s, String target, String replacement) { return s.replace(target, replacement); }
    public static String aa(String[] parts, String delimiter) { return String.join(delimiter, parts); }
}
