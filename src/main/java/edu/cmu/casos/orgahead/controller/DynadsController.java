/*
 * Drives external Dynads and OrgAhead executables and reads their results back into Java objects.
 * createParameterFile writes a two-row parameter CSV. executeDynads2Orgahead runs
 * dynads2orgahead.exe and, on a zero exit code, records the CSV and XML paths it expects;
 * createMetaMatrixFromDynads2OrgaheadOutput then loads those into a MetaMatrix with Agent and
 * Resource nodesets. Other methods create and run an OrgAhead args file and a performance tool,
 * copying each process's standard output into a file. The static readers and UnitData turn the
 * performance and parameter CSVs found in a directory into per-unit column statistics and numeric
 * parameters.
 */
package edu.cmu.casos.orgahead.controller;

import com.opencsv.CSVReader;

import edu.cmu.casos.dataimport.attributes.AttributeImporter;
import edu.cmu.casos.dll.DataImport;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class DynadsController {
    public static final String DYNADS_DIRECTORY_KEY = "DynadsDirectoryKey";

    /**
     * Held only so getOrgaheadController can return it; no other shown method uses it.
     */
    private final OrgAheadController orgaheadController;
    
    public DynadsController(OrgAheadController orgaheadController) {
        this.orgaheadController = orgaheadController;
    }

    /**
     * The parameters for the Dynads model.
     */
    public interface IDynadsParameter {
        /**
         * createParameterFile reads only the tag of each key, writing it as a header column.
         */
        String getTag(); // Tag's name from the input file
        Object getType();
        String getShortDescription(); // Description without units measure
        String getLongDescription(); // Description with units measure
    }
    
    /**
     * Writes a two-row CSV: "Unit" plus each tag, then the unit name plus each value. Both loops
     * walk the same unmodified map, so the columns line up; e.g. unit "U" with {a→"1", b→"2"}
     * gives "Unit,a,b" and "U,1,2". Tags and values are written as-is without CSV quoting, and an
     * existing file is overwritten.
     */
    public static void createParameterFile(String unitName, Map<IDynadsParameter, String> parameters, String paramFilename) throws IOException {
      BufferedWriter writer = new BufferedWriter(new FileWriter(paramFilename));
      writer.append("Unit"); //first row should always be "Unit" + list of parameter tags
      for (Map.Entry<IDynadsParameter, String> entry : parameters.entrySet()) {
        writer.append(',').append(entry.getKey().getTag());
      }
      //second row starts with the name of the unit/source + the values of the params
      writer.newLine(); 
      writer.append(unitName);
      for (Map.Entry<IDynadsParameter, String> entry : parameters.entrySet()) {
        writer.append(',').append(entry.getValue().toString());
      }
      writer.close();
    }
    
    /**
     * These four names and the XML name are the files executeDynads2Orgahead reports for a unit;
     * e.g. unit "A" gives "A.AA.csv".
     */
    public String getAAFilename(String unitName) {
        return unitName + ".AA.csv";
    }
    
    public String getARFilename(String unitName) {
        return unitName + ".AR.csv";
    }
    
    public String getAgentAttributesFilename(String unitName) {
        return unitName + ".A_attrib.csv";
    }

    public String getResourceAttributesFilename(String unitName) {
        return unitName + ".R_attrib.csv";
    }

    public String getOrgaheadXmlFilename(String unitName) {
        return unitName + ".orgahead.xml";
    }

    /**
     * Runs dynads2orgahead.exe from the binary directory and blocks until it exits. The last
     * argument is appended unquoted, so a path with spaces must arrive already quoted. Returns
     * null on a non-zero exit code or on interruption. Otherwise the result holds absolute paths
     * built by plain concatenation, so inputPath needs a trailing separator, e.g. "out/" +
     * "A.AA.csv". Whether the files exist is not checked.
     */
    public Dynads2OrgaheadResult executeDynads2Orgahead(String unitName, String inputPath, String parameterFilarg) throws IOException {
        OrgAheadController.ExecutableParameters params = new OrgAheadController.ExecutableParameters(OrgAheadController.DEFAULT_BIN_DIRECTORY + "dynads2orgahead.exe");
        params.add("-v path", inputPath);
        params.add("-v name", unitName);

        String command = params.createCommandString() + " " + parameterFilarg;
        System.out.println(command);
        
        Process process = Runtime.getRuntime().exec(command, null, new File(OrgAheadController.DEFAULT_BIN_DIRECTORY));
        
        Dynads2OrgaheadResult result = null;
        try {
            int exitValue = process.waitFor();
            if (0 == exitValue) {
                result = new Dynads2OrgaheadResult(unitName);
                result.AA = new File(inputPath + getAAFilename(unitName)).getAbsolutePath();
                result.AR = new File(inputPath + getARFilename(unitName)).getAbsolutePath();
                result.agentAttributes = new File(inputPath + getAgentAttributesFilename(unitName)).getAbsolutePath();
                result.resourceAttributes = new File(inputPath + getResourceAttributesFilename(unitName)).getAbsolutePath();
                result.orgaheadXml = new File(inputPath + getOrgaheadXmlFilename(unitName)).getAbsolutePath();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Has dynads2orgahead.exe write an args file, running it in workingDirectory with the
     * parameter file path quoted. Any non-zero exit code becomes an Exception carrying that code.
     * The returned File is derived, not checked: unit "A" gives workingDirectory + separator +
     * "Unit_A.arg".
     */
    public File executeDynads2OrgaheadToCreateOrgaheadArgFile(String unitName, String parameterFile, String workingDirectory) throws Exception {
        OrgAheadController.ExecutableParameters params = new OrgAheadController.ExecutableParameters(OrgAheadController.DEFAULT_BIN_DIRECTORY + "dynads2orgahead.exe");
        params.add("-v suffix", ".arg");
        params.add("-v arg", "1");
        params.add("-v name", unitName);

        String command = params.createCommandString() + " " + "\"" + parameterFile + "\"";
        System.out.println(command);
        
        Process process = Runtime.getRuntime().exec(command, null, new File(workingDirectory));
        
        int exitValue = process.waitFor();
        exitValue = process.waitFor();
        if (exitValue != 0) {
            String message = "DynadsToOrgAhead program terminated with error code " + exitValue;
            throw new Exception(message);
        }
        return new File(workingDirectory + OraConstants.FILE_SEPARATOR + "Unit_" + unitName + ".arg");
    }

    /**
     * Runs orgahead.exe on the args file, with the log file's folder as working directory. Returns
     * only after its standard output has been copied into logfile. A logfile without a parent
     * folder makes exec use the JVM's current directory.
     */
    public void executeOrgaheadArgFile(File argsfile, File logfile) throws IOException {
        String command = OrgAheadController.DEFAULT_BIN_DIRECTORY + "orgahead.exe -argsfile " + "\"" + argsfile.getAbsolutePath() + "\"";
        System.out.println(command);

        Process orgahead = Runtime.getRuntime().exec(command, null, logfile.getParentFile());

        redirectOutput(orgahead, logfile);
    }

    /**
     * No working directory is given here, so the tool runs in the JVM's current directory; its
     * standard output is copied into outputfile.
     */
    public void executeOrgaheadPerf(File arffile, File outputfile) throws Exception {
        String command = OrgAheadController.DEFAULT_BIN_DIRECTORY + "orgahead_perf.exe -v flat=1 -v fheader=1 " + "\"" + arffile.getAbsolutePath() + "\"";
        Process orgahead_perf = Runtime.getRuntime().exec(command);
        redirectOutput(orgahead_perf, outputfile);
    }

    /**
     * Copies the process's standard output line by line into outputFile, which PrintStream creates
     * or truncates. The loop ends when the process closes its output, so this call blocks for
     * about the process's lifetime. Standard error is not read and the exit code is not checked.
     */
    private void redirectOutput(Process process, File outputFile) throws IOException {
        PrintStream ps = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            ps = new PrintStream(outputFile);
            String line;
            while ((line = in.readLine()) != null) {
                ps.println(line);
            }
        } finally {
            // Closing in finally flushes whatever was copied, even when reading fails part-way.
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Builds a new matrix from the files created by the Dynads2Orgahead process:
     *     <ul>
     *     <li>Unit_"experiment_trails_name".AA.csv: Agent by Agent
     *     <li>Unit_"experiment_trails_name".AR.csv: Agent by Resource
     *     <li>Unit_"experiment_trails_name".A_attrib.csv: Agent attributes
     *     <li>Unit_"experiment_trails_name".R_attrib.csv: Resource attributes
     *     </ul>
     * <ul>
     * <li>create nodeset Agent, import AA and A_attrib
     * <li>create nodeset Resource, import AR and R_attrib
     * </ul> 
     * 
     * @param result the filenames produced by the Dynads2Orgahead process
     * 
     * @throws Exception if one of the files cannot be read
     */
    public MetaMatrix createMetaMatrixFromDynads2OrgaheadOutput(Dynads2OrgaheadResult result) throws Exception {
        MetaMatrix matrix = new MetaMatrix(result.id);

        // Both nodesets are created first, because the CSV and attribute imports fetch them by
        // these exact names.
        matrix.createNodeset("Agent", "Agent");
        matrix.createNodeset("Resource", "Resource");

        // If a graph name already exists, importCSVFile shows a dialog instead of throwing, so the
        // build continues without that graph.
        importCSVFile(result.AA, "Agent x Agent", 
                "Agent", "Agent", matrix);
        importCSVFile(result.AR, "Agent x Resource", 
                "Agent", "Resource", matrix);

        importAttributes(result.agentAttributes, "Agent", matrix);
        importAttributes(result.resourceAttributes, "Resource", matrix);

        return matrix;
    }

    private void importAttributes(String filename, String nodesetName, MetaMatrix matrix) throws IOException, Exception {
        AttributeImporter attribImporter = new AttributeImporter();
        // Every attribute is typed TEXT, whatever its content.
        attribImporter.setMatchNodesById(0); // 0 = index of column to use to match nodes. Always, column 0
        attribImporter.importAttributes(new File(filename), IPropertyIdentity.Type.TEXT, matrix.getNodeset(nodesetName));
    }

    /**
     * Loads one CSV as a graph between the first and second named nodesets, without transposing
     * and without metadata. A DuplicateGraphException becomes a modal error dialog with no parent
     * window, after which the method returns normally.
     */
    private void importCSVFile(String filename, String matrixName,  final String first, final String second, MetaMatrix matrix) {
        Nodeset inNodeset = matrix.getNodeset(first);
        Nodeset outNodeset = matrix.getNodeset(second);
        String format = "csv";
        boolean transpose = false;
        boolean importMetaData = false;
        try {
            DataImport.addGraphFromFileToMetaMatrix(filename, format, transpose, importMetaData, matrix, inNodeset, outNodeset, matrixName);
        } catch (DuplicateGraphException e) {
            JOptionPane.showMessageDialog(null, "<html>A network with the name " + matrixName + " already exists.<br>Select a new name and try again.", "Import Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public OrgAheadController getOrgaheadController() {
        return orgaheadController;
    }
    
    /**
     * executeDynads2Orgahead fills this with absolute file paths.
     * createMetaMatrixFromDynads2OrgaheadOutput reads id, AA, AR and both attribute paths.
     */
    public static class Dynads2OrgaheadResult {
        public final String id;
        public String AA;
        public String AR;
        public String agentAttributes;
        public String resourceAttributes;
        public String orgaheadXml;
        public MetaMatrix metaMatrix;
        
        public Dynads2OrgaheadResult(String id) {
            this.id = id;
        }
    }
    
    /**
     * Reads a performance output file: one header row followed by numeric data rows.
     * Returns the statistics of each column keyed by its header name.
     */
    public static Map<String, IncrementalStatistics> readPerformanceOutputFile(File performanceOutputFile) {
        
        // TreeMap keeps the result sorted by header name. A header repeated in two columns keeps
        // only the later column's statistics.
        Map<String, IncrementalStatistics> performance = new TreeMap<String, IncrementalStatistics>();
        
        CSVReader reader = null;
        try {
            reader = new CSVReader(new FileReader(performanceOutputFile));
            String[] names = reader.readNext(); // Only have one header row for Read Perf
            // One statistics object per header column. Each data row's cells are parsed as doubles
            // and added by column index; e.g. header "a,b" with rows "1,2" and "3,4" gives a the
            // values 1 and 3, and b the values 2 and 4.
            IncrementalStatistics[] stats = new IncrementalStatistics[names.length];
            for (int i = 0; i < stats.length; i++) {
                stats[i]=(new IncrementalStatistics());
            }
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                for (int i = 0; i < nextLine.length; i++) {
                    // A non-numeric cell throws NumberFormatException, which is not caught here
                    // and leaves the method.
                    stats[i].add(Double.parseDouble(nextLine[i]));
                }
            }
            
            // The map is filled only after every row has been read, so an I/O error part-way
            // prints a stack trace and returns an empty map.
            for (int i = 0; i < stats.length; i++) {
                performance.put(names[i], stats[i]);
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return performance;
    }
    
    
    public static Map<String, Double> readParametersOutputFile(File parametersOutputFile) {
        
        // Reads a header row and one data row, skipping column 0. Cells that do not parse as
        // doubles are dropped silently. The result is sorted by header name.
        Map<String, Double> parameters = new TreeMap<String, Double>();
        
        CSVReader reader = null;
        try {
            reader = new CSVReader(new FileReader(parametersOutputFile));
            String[] names = reader.readNext(); // Only have one header row
            String[] nextLine = reader.readNext(); // Only one data row
            for (int i = 1; i < nextLine.length; i++) {
                try {
                    parameters.put(names[i], Double.parseDouble(nextLine[i]));
                } catch (Exception e) {
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Turbulence is derived, not read: (2·Tot12PEU + 2·TotUNRESP + Distance + Totleave) / 5;
        // e.g. 1, 2, 3, 4 give (2 + 4 + 3 + 4) / 5 = 2.6. All four ids must be in the map, or the
        // null from get fails on unboxing with a NullPointerException.
        double averageTP_PEU = (2.0*parameters.get(OutputParameterId.TOT12PEU.id) + 2.0*parameters.get(OutputParameterId.TOTUNRESP.id) + parameters.get(OutputParameterId.DISTANCE.id) + parameters.get(OutputParameterId.TOTLEAVE.id))/5.0;
        parameters.put(OutputParameterId.TURBULENCE.id, averageTP_PEU);
        
        return parameters;
    }

    /**
     * Each id is a header name used as a key in the map readParametersOutputFile returns.
     * TURBULENCE is the exception: that method computes its value. toString gives the label for
     * display.
     */
    public enum OutputParameterId { // Only the things that we are interested in
        TOT12PEU("Tot12PEU_mean", "PEU - Perceived Environmental Uncertainty"),
        TOTUNRESP("TotUNRESP_mean", "RESP - Responsiveness of support staff"),
        TOTLEAVE("Totleave_mean", "Access"),
        RNWORKLOAD("RNworkload", "Workload"),
        TURBULENCE("turbulence", "Turbulence"),
        DISTANCE("Distance_mean", "Distance"),
        ;
        private OutputParameterId(String id, String label) {
            this.id = id;
            this.label = label;
        }
        public String id;
        public String label;
        
        @Override
        public String toString() {
            return this.label;
        }
    }
    
    /**
     * Pairs a short id with the label that toString returns.
     */
    public enum OutputPerformanceId { // Everything we have
        UNIT("Unit","Unit"),
        ABS("abs", "Accuracy (averaged)"),
        AVG_COMP("avgcomp","Completion Ratio"),
        TC("tc","Task Complexity"),
        MC("mc","Memory"),
        TP("tp","Training"),
        SOP0("sop0","UC SOP"),
        SOP1("sop1","PCT SOP"),
        SOP2("sop2","RN SOP"),
        ;
        private OutputPerformanceId(String id, String label) {
            this.id = id;
            this.label = label;
        }
        public String id;
        public String label;
        
        @Override
        public String toString() {
            return this.label;
        }
    }

    
    /**
     * Collects, per unit, the parameters and performance statistics read from the files in one
     * directory.
     */
    public static class UnitData {
        
        public class Data {
            public Map<String, Double> parameters;
            public Map<String, IncrementalStatistics> performance;
        }
        
        private final String PERFORMANCE = "_performance_output.csv";
        private final String PARAMETER = "_dynads_parameters.txt";
       
        private final Map<String, Data> unitDataMap = new HashMap<String, Data>();

        /**
         * Lists the directory twice, once per suffix, and merges both kinds of file into one Data
         * per unit name. A unit with only one kind of file keeps null in the other field. A later
         * file with the same unit name replaces the earlier result.
         */
        public void initialize(String path) {
            
            FilenameFilter perfFilter = new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(PERFORMANCE);
                }
            };
            FilenameFilter paramFilter = new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(PARAMETER);
                }
            };

            File pathFileObject = new File(path);
            
            File[] perfFiles = pathFileObject.listFiles(perfFilter);
            for (File perfFile : perfFiles) {
                Data data = getOrCreateData(getUnitName(perfFile));
                data.performance = readPerformanceOutputFile(perfFile);
            }
            
            File[] paramFiles = pathFileObject.listFiles(paramFilter);
            for (File paramFile : paramFiles) {
                Data data = getOrCreateData(getUnitName(paramFile));
                data.parameters = readParametersOutputFile(paramFile);
            }
        }
        
        /**
         * Returns the live internal map, not a copy.
         */
        public Map<String, Data> getUnitDataMap() {
            return unitDataMap;
        }
        
        /**
         * The unit name is everything before the first underscore; e.g.
         * "north_performance_output.csv" gives "north". Both suffixes begin with an underscore, so
         * any matched name contains one and the index is never -1.
         */
        private String getUnitName(File perfFile) {
            String name = perfFile.getName();
            int index = name.indexOf('_');
            String unitName = name.substring(0, index);
            return unitName;
        }

        /**
         * Creates and registers an empty Data the first time a name is seen, so both file loops
         * fill the same entry.
         */
        private Data getOrCreateData(String name) {
            Data data = unitDataMap.get(name);
            if (data == null) {
                data = new Data();
                unitDataMap.put(name, data);
            }
            return data;
        }

        public Set<Map.Entry<String, Data>> entrySet() {
            return unitDataMap.entrySet();
        }

        public int size() {
            return unitDataMap.size();
        }
    }

    /**
     * Reads one fixed performance file and prints each column's average, sorted by column name.
     */
    public static void main(String[] args) {
        File input = new File("C:\\Users\\user\\Documents\\OrgAhead\\urban_performance_output.csv");
        Map<String, IncrementalStatistics> result = DynadsController.readPerformanceOutputFile(input);
        for (Map.Entry<String, IncrementalStatistics> entry : result.entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue().getAverage()); 
        }
    }
}
