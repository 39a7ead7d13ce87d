/*
 * Command-line entry that builds a belief propagation report through
 * `OraTextParserImplementation`. It takes five arguments: an input path, an output filename, a
 * belief list file, a top-ranked count or the literal "null", and a report format. The format
 * picks the output formats in `IReport.Parameters`. The input path becomes a directory source or a
 * single-file source. The report is then run either on the trimmed lines of the belief file or on
 * the top N entries of the "belief" nodeset.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.ora.script.OraTextParserImplementation;
import edu.cmu.casos.ora.script.OraTextParserInterface;
import edu.cmu.casos.ora.script.interfaces.IReport;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class BeliefPropagationReport
{
    public static void main(String[] args) throws Exception
    {
        // With any argument count other than five, nothing runs and the program exits with status
        // 0.
        if (args.length == 5)
        {
            String inputDir = args[0];
            String outputFile = args[1];
            String beliefFile = args[2];
            String topRanked = null;
            // topRanked stays null when args[3] is the literal "null", which selects the belief-file
            // branches below.
            if (!args[3].equals("null"))
            {
                topRanked = args[3];
            }
            String reportFormat = args[4];
            ArrayList<String> beliefs = new ArrayList<String>();
            OraTextParserInterface oraTextParser = new OraTextParserImplementation();
            IReport.Parameters params = new IReport.Parameters();
            params.filename = outputFile;

            // "ppt" requests both HTML and PPT output; "text" and "csv" request one format each;
            // anything else falls back to HTML.
            if (reportFormat == "null" || reportFormat.equalsIgnoreCase("html"))
            {
                params.formats.add(IReport.Format.HTML);
            }
            else if (reportFormat.equalsIgnoreCase("ppt"))
            {
                params.formats.add(IReport.Format.HTML);
                params.formats.add(IReport.Format.PPT);
            }
            else if (reportFormat.equalsIgnoreCase("text"))
            {
                params.formats.add(IReport.Format.TEXT);
            }
            else if (reportFormat.equalsIgnoreCase("csv"))
            {
                params.formats.add(IReport.Format.CSV);
            }
            else //default to HTML
            {
                params.formats.add(IReport.Format.HTML);
            }

            if (new File(inputDir).isDirectory())
            {
                // A trailing slash is appended, e.g. "data" becomes "data/", before the directory
                // source is built.
                if (!inputDir.endsWith("/"))
                {
                    inputDir = inputDir + "/";
                }
                IReport.DataDirectorySource dataDir = new IReport.DataDirectorySource(inputDir);

                // In the directory branch, "null" in the fourth argument means the beliefs are
                // read from the belief file.
                if (topRanked == null)
                {
                    try
                    {
                        BufferedReader in = new BufferedReader(new FileReader(new File(beliefFile)));
                        String line;
                        while ((line = in.readLine()) != null)
                        {
                            // Each line is trimmed and kept, so a blank line becomes an empty
                            // string in the list.
                            beliefs.add(line.trim());
                        }
                        in.close();
                    }
                    catch (Exception e)
                    {
                        System.out.println(Debug.exceptionMessage("BeliefPropagationReport()"));
                        e.printStackTrace();
                        // Any failure to read the belief file ends the program with status 1
                        // before a report is attempted.
                        System.exit(1);
                    }
                    oraTextParser.generateBeliefPropagationReport(dataDir, beliefs, params);
                }
                else
                {
                    // The count is parsed with `Integer.parseInt`; a non-numeric value throws out
                    // of `main`, which declares `throws Exception`.
                    oraTextParser.generateBeliefPropagationReport(dataDir, new DefaultReportStyle.ParameterNodeset(
                            "belief"), Integer.parseInt(topRanked), params);
                }
            }
            else
            {
                // A path that is not a directory is passed as a single-element array to the file
                // source.
                IReport.DataFileSource dataFile = new IReport.DataFileSource(new String[] { inputDir });

                // In the file branch, "null" in the fourth argument again means the beliefs come
                // from the belief file.
                if (topRanked == null)
                {
                    try
                    {
                        BufferedReader in = new BufferedReader(new FileReader(new File(beliefFile)));
                        String line;
                        while ((line = in.readLine()) != null)
                        {
                            beliefs.add(line.trim());
                        }
                        in.close();
                    }
                    catch (Exception e)
                    {
                        System.out.println(Debug.exceptionMessage("BeliefPropagationReport()"));
                        e.printStackTrace();
                        System.exit(1);
                    }
                    oraTextParser.generateBeliefPropagationReport(dataFile, beliefs, params);
                }
                else
                {
                    oraTextParser.generateBeliefPropagationReport(dataFile, new DefaultReportStyle.ParameterNodeset(
                            "belief"), Integer.parseInt(topRanked), params);
                }
            }
        }

        // Reached after any report call, and also when the argument count is wrong.
        System.exit(0);
    }

}
