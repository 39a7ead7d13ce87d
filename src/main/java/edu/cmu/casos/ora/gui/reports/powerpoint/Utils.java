/*
 * Helpers that read the class and style attributes of a Jericho HTML element into plain Java
 * values.
 */
package edu.cmu.casos.ora.gui.reports.powerpoint;

import java.util.HashMap;
import java.util.Map;

import net.htmlparser.jericho.Element;

public class Utils {
    public static String getStyleClassName(Element elem) {
        String result = elem.getAttributeValue("class");

        // A missing class attribute comes back as an empty string, so callers never receive null.
        if (result == null) {
            result = "";
        }

        return result;
    }

    public static Map<String, String> parseStyleAttribute(Element elem) {
        Map<String, String> result = new HashMap<String, String>();
        String[] tokens;
        String styleAttributeValue;

        styleAttributeValue = elem.getAttributeValue("style");

        if (styleAttributeValue != null) {
            // Splitting on colons alone pairs each even-indexed piece with the one after it, so
            // "width:10px" yields {width=10px}.
            tokens = styleAttributeValue.split(":");

            // With an odd number of pieces no pair is stored, and the map comes back empty.
            if (tokens.length % 2 == 0) {
                for (int i = 0; i < tokens.length; i+=2) {
                    result.put(tokens[i], tokens[i+1]);
                }
            }
        }

        return result;
    }
}
