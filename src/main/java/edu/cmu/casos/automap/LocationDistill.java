package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Extracts location information from the GeoNames databse and write
 * thesauri to the specified file.
 */
public class LocationDistill {
    /**
     * Expects exactly five arguments and exits with a distinct status per failure: 3 for usage, 4
     * for the output directory, 5 for the country file, 6 for an unknown country, 7 for the
     * records file.
     */
    public static void main(String[] args) {

        if (args == null || args.length != 5) {
            System.out
                    .println("Usage: [allCountries_file_location] [country_info_file_location] [country_name] [output_directory] [file_name_prefix]");
            System.exit(3);
        }

        // location of GeoNames records
        File allCountries = new File(args[0]);

        // file containing country information
        File countryInfo = new File(args[1]);

        // name of the country to search for
        String countryName = args[2];

        // output location, including prefix that will be added to files
        File outDir = new File(args[3]);
        String namePrefix = args[4];

        // read in country info file
        HashMap<String, String> countries = new HashMap<String, String>();

        // attempt to create output directory
        if (!outDir.exists() && !outDir.mkdirs()) {
            System.out.println("Error: Could not create output directory "
                    + outDir.getPath() + ".");
            System.exit(4);
        }

        try {
            BufferedReader data = new BufferedReader(new InputStreamReader(
                    new FileInputStream(countryInfo), "UTF-8"));

            String line = data.readLine();
            while (line != null) {
                // Lines starting with '#' are comments and are skipped. An empty line would throw
                // here because charAt(0) has no character to read.
                if (line.charAt(0) != '#') {
                    String[] values = line.split("\t");
                    // Maps the fifth tab-separated column to the first, so the country name given
                    // on the command line is looked up to get its code. A line with fewer than
                    // five columns throws ArrayIndexOutOfBoundsException.
                    countries.put(values[4], values[0]);
                }

                line = data.readLine();
            }

            data.close();
        } catch (IOException e) {
            System.out
                    .println("Error: An IO Exception occurred while reading from CountryInfo.txt.");
            System.exit(5);
        }

        // attribute file is named but never written
        File attributes = new File(outDir, namePrefix + "_attributes.csv");

        File thesauri = new File(outDir, namePrefix + "_general.csv");
        File conceptList = new File(outDir, namePrefix + "_meta.csv");

        // preform country name lookup
        String countryCode = countries.get(countryName);
        // Exits before any output file is opened, so an unknown name leaves no partial thesaurus
        // files behind.
        if (countryCode == null) {
            System.out.println("Error: Unknown country name specified.");
            System.exit(6);
        }

        try {
            // read in GeoName records file
            BufferedReader data = new BufferedReader(new InputStreamReader(
                    new FileInputStream(allCountries), "UTF-8"));

            // move through records and extract city information
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(thesauri), "UTF-8"));
            BufferedWriter metaOnWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(conceptList),
                            "UTF-8"));

            String line = data.readLine();
            while (line != null) {
                String[] values = line.split("\t");
                // The ninth column of each record is compared to the looked-up code. Records with
                // fewer than nine columns throw and abort the whole read.
                if (values[8].equals(countryCode)) {
                    // extract city and thesauri versions
                    String city = values[1];
                    // Turns the name into a single token: for example "New York, NY" becomes
                    // "New_York_NY".
                    String thesauriCity = toThesauriFormat(city);
                    String aliases = values[3];

                    // add city and thesaurus version to their respective
                    // files
                    ArrayList<String> processing = new ArrayList<String>();
                    processing.add(city);
                    processing.add(thesauriCity);
                    String record = CSVUtils.makeRow(processing);
                    // The row is written only if it parses back as exactly two columns. A name
                    // whose quoting produces a different column count is dropped from the
                    // thesaurus but still goes to the meta file.
                    if (CSVUtils.columnCount(record) == 2) {
                        writer.write(record);
                        writer.newLine();
                    }

                    // output meta file
                    ArrayList<String> metaRow = new ArrayList<String>();
                    metaRow.add(city);
                    metaRow.add("location");
                    // The meta row is written for every matching record, with no column check.
                    metaOnWriter.write(CSVUtils.makeRow(metaRow));
                    metaOnWriter.newLine();

                    // parse alias names and add them as well
                    if (!aliases.equals("")) {
                        StringTokenizer parser = new StringTokenizer(aliases,
                                ",");
                        while (parser.hasMoreTokens()) {
                            String alias = parser.nextToken();
                            if (!alias.contains("http:")) {
                                processing.clear();
                                processing.add(alias);
                                processing.add(thesauriCity);
                                // Each alias row pairs the alias with the city's thesaurus form
                                // and skips the column-count check above.
                                writer.write(CSVUtils.makeRow(processing));
                                writer.newLine();
                            }
                        }
                    }
                }

                line = data.readLine();
            }

            // close streams
            data.close();
            // Streams are closed only on success. After an IOException the process exits with
            // status 7 and the files may be partly written.
            writer.close();
            metaOnWriter.close();
        } catch (IOException e) {
            System.out
                    .println("An IO Exception occurred while reading from allCountries.txt.");
            System.exit(7);
        }
    }

    /**
     * Spaces become underscores and every comma is removed, so the result holds neither a space
     * nor a comma.
     */
    private static String toThesauriFormat(String thesauriEntry) {
        // replace any space with underscores
        thesauriEntry = thesauriEntry.replace(' ', '_');

        // remove commas
        while (thesauriEntry.indexOf(',') >= 0) {
            thesauriEntry = thesauriEntry.substring(0,
                    thesauriEntry.indexOf(',')).concat(
                    thesauriEntry.substring(thesauriEntry.indexOf(',') + 1));
        }
        return thesauriEntry;
    }

}
