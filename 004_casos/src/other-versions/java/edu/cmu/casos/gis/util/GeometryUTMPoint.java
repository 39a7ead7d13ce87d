/*
 * Parses a UTM point from a string such as "12 S 400000 3000000" (zone number, zone letter,
 * easting, northing) into the inherited UTMPoint fields, turning each checked format problem into
 * an IllegalArgumentException with its own message.
 */
package edu.cmu.casos.gis.util;

import com.bbn.openmap.proj.coords.UTMPoint;

/**
 * UTMPoint built from a string of four space-separated fields:
 * zone number, zone letter, easting and northing.
 */
class GeometryUTMPoint extends UTMPoint {

    public GeometryUTMPoint(String string) {

        super();

        // Splits on single spaces, so doubled or leading spaces produce empty fields and fail the
        // count or number checks.
        String[] parts = string.split(" ");

        if (parts.length != 4) {

            throw new IllegalArgumentException(
                "utm points must have 4 fields");
        }

        // Only the zone field's length is checked here; it is parsed last, after both coordinates.
        if (parts[0].length() > 2) {

            throw new IllegalArgumentException(
                "utm zones can be no more than 2 digits");
        }

        if (parts[1].length() != 1) {

            throw new IllegalArgumentException(
                "utm hemispheres must be a single digit");
        }

        // Easting is parsed as a float, then as a double, and finally stored as the double
        // narrowed to float; a failure at any step gives the easting message.
        try {

            easting = Float.parseFloat(parts[2]);
            Double.parseDouble(parts[2]);
            easting = (new Double(parts[2])).floatValue();

        }
        catch (NumberFormatException nfe) {

            throw new IllegalArgumentException(
                "utm easting must be a number (float)");
        }

        try {

            northing = Float.parseFloat(parts[3]);

        }
        catch (NumberFormatException nfe) {

            throw new IllegalArgumentException(
                "utm northing must be a number (float)");
        }

        try {

            zone_number = Integer.parseInt(parts[0]);

        }
        catch (NumberFormatException nfe) {

            throw new IllegalArgumentException(
                "utm zone must be an integer value");
        }

        // Only the character is stored; nothing checks that it is a letter.
        zone_letter = parts[1].charAt(0);
    }
}
