/*
 * Works out where the measure definition file lives from an install directory, then points the
 * report library at it. It returns that path, or null when no install directory is configured.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.dll.Reports;

public class ORAConstants {

    public static final String MEASURE_FILE_DEFAULT = "include/OraFiles/xml/ora_xml_measures.xml";

    public static String configureMeasureScript() {
        // The ora.home system property takes precedence over the ORA_HOME environment variable.
        // With ora.home=/opt/ora the script becomes
        // /opt/ora/include/OraFiles/xml/ora_xml_measures.xml; with neither set, Reports is not
        // touched.
        String oraHome = System.getProperty("ora.home");

        if (oraHome == null) {
            oraHome = System.getenv("ORA_HOME");
        }
        String measureScript = null;
        if (oraHome != null) {
            measureScript = oraHome + "/" + MEASURE_FILE_DEFAULT;
        }
        System.err.println("oraHome = " + oraHome);
        if (measureScript != null) {
            System.err.println("Setting measure script to " + measureScript);
            Reports.setMeasureScriptLocation(measureScript);
        }
        return measureScript;
    }
}
