/*
 * Turns one text column of a table into a line file, runs NetMapper on it headlessly to get a
 * concept list, then reads that list back row by row as pairs of node id and ontology name. A
 * caller writes the column with createColumnFile and gets the concept file from createConceptFile.
 * It then builds a parser on that file, or calls initialize, and alternates advance and parse,
 * reading the two id lists after each parse. The row array and both lists are reused, so their
 * contents change on the next call.
 */
package edu.cmu.casos.dataimport.table.execute;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOutput;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NController;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.textToNetworkWizard.T2NWizardGenerator;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextColumnParser {
  /**
   * NetMapper's intermediate results and concept lists are written under the
   * NetMapper/concept_list folder of the user home directory.
   */
  static final File NetMapperOutputDir = new File(Paths.get(OraConstants.USER_HOME_DIRECTORY,
          "NetMapper", "concept_list").toString());
  private TextParsingOptions options;
  private ITableReader reader;
  private String[] line;
  private final List<String> currentNodesetIds = new ArrayList<>();
  private final List<String> currentNodeIds = new ArrayList<>();
  /**
   * Keys are lower-cased type names, filled by the no-arg constructor; parse looks up ontology
   * names exactly, so a name in different case finds no type.
   */
  private final Map<String, NodesetType> ontologyStringMap = new HashMap<>();

  public static boolean isAvailable() {
    return OraConstants.getNetMapperExecutableFile().exists();
  }

  public static File getNetMapperOutputDirectory() {
    return NetMapperOutputDir;
  }

  public TextColumnParser() {
    for (NodesetType type : NodesetType.values()) {
      ontologyStringMap.put(type.getName().toLowerCase(), type);
    }
  }

  public TextColumnParser(File file) throws Exception {
    this();
    initialize(file);
  }

  public TextParsingOptions getOptions() {
    return options;
  }

  public void setOptions(TextParsingOptions options) {
    this.options = options;
  }

  /**
   * Writing an empty row as an empty line keeps each output line at the same position as its input
   * row.
   */
  public static void createColumnFile(ITableReader tableReader, int columnIndex, File netmapperFile)
          throws Exception {
    try (LineFileWriter lineFileWriter = new LineFileWriter(netmapperFile)) {
      while (tableReader.advance()) {
        String[] line = tableReader.getRow();
        if (line.length == 0) {
          // Empty lines stay empty
          lineFileWriter.writeNext(line);
        } else {
          // Write out the text column of each line
          lineFileWriter.writeNext(line[columnIndex]);
        }
      }
    }
  }

  public static File createColumnFile(ITableReader tableReader, int columnIndex, String name)
          throws Exception {
    File tempFile = new File(name);
    TextColumnParser.createColumnFile(tableReader, columnIndex, tempFile);
    return tempFile;
  }

  /**
   * Returns null when NetMapper reports no output, and otherwise only the first output's concept
   * list; a null options object leaves the settings at their defaults.
   */
  public static File createConceptFile(File textFile, TextParsingOptions options)
          throws Exception {
    T2NController controller = new T2NController();
    NetMapperSettings settings = new NetMapperSettings(controller);
    settings.addOutputType(NetMapperSettings.OutputType.CONCEPT_LIST);
    if (options != null) {
      settings.setUseUniversalDeleteList(options.useUniversalDeleteList);
      settings.setUseUniversalThesaurus(options.useUniversalThesaurus);
      if (options.domainThesaurusFilename != null) {
        settings.setDomainThesaurus(new File(options.domainThesaurusFilename));
      }
      if (options.domainDeleteListFilename != null) {
        settings.setDomainDeleteList(new File(options.domainDeleteListFilename));
      }
    }
    settings.addInputFile(new T2NInputFile(textFile));
    settings.setIntermediateResultsDir(NetMapperOutputDir.getAbsolutePath());
    settings.setOutputDirectory(NetMapperOutputDir.getAbsolutePath());
    T2NWizardGenerator generator = new T2NWizardGenerator(settings);
    generator.generateNetworkHeadless();
    File conceptFile = null;
    if (!settings.getNetMapperOutput().isEmpty()) {
      NetMapperOutput netMapperOutput = settings.getNetMapperOutput().get(0);
      conceptFile = netMapperOutput.getConceptListFile();
    }
    return conceptFile;
  }

  public void initialize(File netmapperFile) throws Exception {
    // advance uses the reader set here, so a parser built with the no-arg constructor needs this
    // call first.
    reader = TableReaderFactory.create(netmapperFile, ' ');
  }

  /**
   * At end of input the previous row array is nulled in place, so a caller still holding the array
   * from getLine sees only nulls.
   */
  public boolean advance() throws Exception {
    boolean hasMore = reader.advance();
    if (hasMore) {
      line = cleanLine(reader.getRow());
    } else if (line != null) {
      Arrays.fill(line, null);
    }
    return hasMore;
  }

  public String[] getLine() {
    return line;
  }

  public boolean parse() {
    currentNodesetIds.clear();
    currentNodeIds.clear();
    String[] line = getLine();
    // A row of odd length cannot be split into pairs, so it is rejected and both lists stay empty.
    if ((line == null) || (line.length % 2 != 0)) {
      return false;
    }
    int numItems = line.length / 2;
    // Each pair is [ <nodeId> <ontologyId> ]
    for (int index = 0; index < numItems; index++) {
      String currentNodeId = line[index * 2];
      String ontologyId = line[index * 2 + 1];
      // For example, with row [n1, A, n2, B] where only A is a type name, numItems is 2, n1 is
      // kept with A, and the n2 pair is dropped.
      NodesetType ontologyType = ontologyStringMap.get(ontologyId);
      if (null != ontologyType) {
        if (!StringUtils.isEmpty(currentNodeId)) {
          currentNodesetIds.add(ontologyId);
          currentNodeIds.add(currentNodeId);
        }
      }
    }
    return true;
  }

  /**
   * Returns the live list, which the next parse clears and refills.
   */
  public List<String> getCurrentNodesetIds() {
    return currentNodesetIds;
  }

  public List<String> getCurrentNodeIds() {
    return currentNodeIds;
  }


  /**
   * Compacts the reader's array in place. For example, [x, "", "", unknown, y]: x is copied to
   * slot 0, the triple at index 1 is skipped to index 4, y is copied to slot 1, and the result is
   * [x, y].
   */
  private String[] cleanLine(String[] line) {
    int end = 0;
    int index = 0;
    while (index < line.length) {
      // Skip a run of empty, empty, "unknown"
      if (index <= line.length - 3) {
        if (line[index].isEmpty() && line[index + 1].isEmpty()
                && line[index + 2].equals("unknown")) {
          // The element after a skipped triple is checked again as the start of another.
          index += 3;
          continue;
        }
      }
      line[end++] = line[index++];
    }
    // A shorter copy is made only when something was removed; otherwise the same array is
    // returned.
    if (end < line.length) {
      line = Arrays.copyOf(line, end);
    }
    return line;
  }

}
