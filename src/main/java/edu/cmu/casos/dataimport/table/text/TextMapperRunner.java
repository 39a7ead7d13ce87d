/*
 * Runs the text mapper headlessly on a pipe-delimited input file and records where its
 * tab-separated results land. run builds settings with the requested output types and thesaurus
 * options, writes a CSV profile whose fields match TextMapperInputFileWriter's header, and
 * generates the network through the optional work queue. It then scans the output directory to
 * fill the output file map. runConceptList wraps this for the concept-list output alone and
 * returns that file or null.
 */
package edu.cmu.casos.dataimport.table.text;

import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperCSVProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperFileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings.OutputType;
import edu.cmu.casos.textToNetworkWizard.T2NConstants;
import edu.cmu.casos.textToNetworkWizard.T2NController;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.textToNetworkWizard.T2NProfileParser;
import edu.cmu.casos.textToNetworkWizard.T2NWizardGenerator;
import edu.cmu.casos.textToNetworkWizard.gui.T2NCSVProfileField;
import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;
import edu.cmu.casos.util.WorkQueue;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TextMapperRunner {

    /**
     * Shared by every run as both the output directory and the profile location.
     */
    public static final File OUTPUT_DIR = new File(Paths.get(
            OraConstants.USER_HOME_DIRECTORY, "NetMapper", "dataimport").toString());

    /**
     * Filled by collectNetMapperOutputFiles after each run; empty before the first run and cleared
     * at the start of each scan.
     */
    private final Map<OutputType, File> outputFileMap = new EnumMap<OutputType, File>(OutputType.class);
    private WorkQueue workQueue;

    public TextMapperRunner() {
    }

    public static boolean isAvailable() {
        return OraConstants.getNetMapperExecutableFile().exists();
    }

    public WorkQueue getWorkQueue() {
        return workQueue;
    }

    public void setWorkQueue(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    public boolean run(File textMapperInputFile, OutputType[] outputTypes, TextParsingOptions textParsingOptions) throws Exception {
        T2NConstants.setMode(T2NConstants.Mode.STANADALONE);
        T2NController controller = new T2NController();
        NetMapperSettings settings = new NetMapperSettings(controller);

        settings.setOutputDirectory(OUTPUT_DIR.getAbsolutePath());
        // Redirected tool output goes to a temporary file removed at JVM exit; it is not read
        // here.
        File redirectOutputFile = File.createTempFile("netmapper-redirected-output", null);
        redirectOutputFile.deleteOnExit();
        settings.setRedirectOutputFile(redirectOutputFile);
        for (OutputType outputType: outputTypes) {
            settings.addOutputType(outputType);
        }

        setThesaurusOptions(settings, textParsingOptions);

        T2NInputFile inputFile = new T2NInputFile(textMapperInputFile);
        inputFile.setFileType(NetMapperFileType.CSV);

        // CSV profile
        T2NCSVProfileField idField = TextMapperInputFileWriter.getProfileIdField();
        List<T2NProfileField> textFields = TextMapperInputFileWriter.getProfileTextFields();
        // Every run uses this same profile path, and the file is removed when the JVM exits.
        File profileTmpFile = Paths.get(OUTPUT_DIR.getAbsolutePath(), "ora-dataimport-profile.xml").toFile();
        profileTmpFile.deleteOnExit();

        String profileName = "MyProfile";
        // Must equal the delimiter TextMapperInputFileWriter writes, or the id and text columns
        // would not split.
        char sep = '|';
        NetMapperCSVProfile profile = new NetMapperCSVProfile(String.valueOf(sep),
                                                              profileName,
                                                              NetMapperProfileType.CSV,
                                                              idField,
                                                              textFields,
                                                              new ArrayList<>(),
                                                              new ArrayList<>(),
                                                              false,
                                                              profileTmpFile);
        T2NProfileParser parser = new T2NProfileParser();
        parser.writeProfile(profile);

        inputFile.setProfile(profile);

        settings.addInputFile(inputFile);


        T2NWizardGenerator generator = new T2NWizardGenerator(settings);
        generator.generateNetworkHeadless(getWorkQueue());

        collectNetMapperOutputFiles(settings);

        // True unless a work queue was set and reports cancellation; failures surface as
        // exceptions, not as false.
        return workQueue == null ? true : !workQueue.isCancelled();
    }


    public Map<OutputType, File> getOutputFileMap() {
        return this.outputFileMap;
    }

    /**
     * Any exception is printed and yields null, as does a run that produced no concept-list file,
     * so callers must check for null.
     */
    public static File runConceptList(File inputFile, TextParsingOptions parsingOptions, WorkQueue workQueue) {
        File outputFile = null;
        try {
            TextMapperRunner textMapper = new TextMapperRunner();
            textMapper.setWorkQueue(workQueue);
            textMapper.run(inputFile, new NetMapperSettings.OutputType[]{NetMapperSettings.OutputType.CONCEPT_LIST}, parsingOptions);
            Map<OutputType, File> outputFileMap = textMapper.getOutputFileMap();
            outputFile = outputFileMap.get(NetMapperSettings.OutputType.CONCEPT_LIST);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputFile;
    }

    private void setThesaurusOptions(NetMapperSettings settings, TextParsingOptions textParsingOptions) {
        // Reset to off first, so null options leave both universal lists disabled.
        settings.setUseUniversalDeleteList(false);
        settings.setUseUniversalThesaurus(false);
        if (textParsingOptions != null) {
            settings.setUseUniversalDeleteList(textParsingOptions.useUniversalDeleteList);
            settings.setUseUniversalThesaurus(textParsingOptions.useUniversalThesaurus);
            // Domain files are set only when named; otherwise the settings' defaults apply.
            if (textParsingOptions.domainThesaurusFilename != null) {
                settings.setDomainThesaurus(new File(textParsingOptions.domainThesaurusFilename));
            }
            if (textParsingOptions.domainDeleteListFilename != null) {
                settings.setDomainDeleteList(new File(textParsingOptions.domainDeleteListFilename));
            }
        }
    }

    private void collectNetMapperOutputFiles(NetMapperSettings settings) {
        // NetMapper file name convention: <inputFileName>.tsv
        outputFileMap.clear();
        // Only the first input file is considered; run adds exactly one.
        File inputFile = settings.getInputFiles().get(0).getFile();
        File outputDir = new File(settings.getOutputDirectory());
        File[] files = outputDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // For an input named x.tmp, this accepts x.tmp.tsv and any other name that
                    // starts with x.tmp and ends in .tsv.
                    return name.startsWith(inputFile.getName()) && name.endsWith(".tsv");
                }});
        for (File file:files) {
            String fileName = file.getName();
            // Usage measures are recognised by suffix first; the file named exactly after the
            // input plus .tsv, compared ignoring case, is the concept list, and other matches are
            // ignored.
            if (fileName.endsWith("usage_measures.tsv")) {
                outputFileMap.put(OutputType.USAGE_MEASURES, file);
            } else if (fileName.equalsIgnoreCase(inputFile.getName() + ".tsv")) {
                outputFileMap.put(OutputType.CONCEPT_LIST, file);
            }
        }
    }
}
