/*
 * Parses UTM text into the fields of OpenMap's UTMPoint. It accepts either four space-separated
 * fields (zone, letter, easting, northing) or three, where zone and letter share the first field.
 * It throws IllegalArgumentException when the field count, zone length or number formats are
 * wrong.
 */
package edu.cmu.casos.gis.util;

import com.bbn.openmap.proj.coords.UTMPoint;

class GeometryUTMPoint extends UTMPoint {

    public GeometryUTMPoint(String utmText) {
        String[] parts = utmText.split(" ");

        // Fields must be separated by single spaces; two spaces in a row produce an empty field
        // and change the count.
        if (parts.length != 4 && parts.length != 3) {
            throw new IllegalArgumentException("utm points must have 4 fields");
        }

        String northingStr = null;
        String eastingStr = null;
        String zoneStr = null;
        String eastOrWest = null;

        northingStr = parts[parts.length - 1];
        eastingStr = parts[parts.length - 2];
        if (parts.length == 4) {
            zoneStr = parts[0];
            eastOrWest = parts[1];
        } else {
            // Three fields: zone number and zone letter are joined in the first field
            int last = parts[0].length();
            eastOrWest = parts[0].charAt(last - 1) + "";
            zoneStr = parts[0].substring(0, last-1);
        }
        if (zoneStr.length() > 2) {
            throw new IllegalArgumentException("utm zones can be no more than 2 digits");
        }
        if (eastOrWest.length() != 1) {
            throw new IllegalArgumentException("utm hemispheres must be a single digit");
        }

        // Strips unit suffixes and every other character but digits and dots, e.g. "585628mE"
        // becomes "585628"; a minus sign is removed too.
        eastingStr = eastingStr.replaceAll("[^0-9.]", "");
        northingStr = northingStr.replaceAll("[^0-9.]", "");
        try {
            easting = Float.parseFloat(eastingStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("utm easting must be a number (float)");
        }
        try {
            northing = Float.parseFloat(northingStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("utm northing must be a number (float)");
        }

        try {
            zone_number = Integer.parseInt(zoneStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("utm zone must be an integer value");
        }
        zone_letter = eastOrWest.charAt(0);


    }
}
