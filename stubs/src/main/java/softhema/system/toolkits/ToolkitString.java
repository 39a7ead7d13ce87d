// Stand-in for softhema.system.toolkits.ToolkitString (softhema toolkits, not served): the number
// formatting the callers use, done with java.lang.String.format.
package softhema.system.toolkits;

import java.io.IOException;

public class ToolkitString {

    /** The value with at least width characters and exactly decimals digits after the point. */
    public static String format(double value, int width, int decimals) throws IOException {
        return String.format("%" + width + "." + decimals + "f", value);
    }

    public static String sprintf(String format, Object... args) {
        return String.format(format, args);
    }
}
