/*
 * Prepares input for, runs and reads the output of an external dynads2orgahead executable.
 * createParameterFile writes a two-row CSV of parameter tags and values, and parseParameterFile
 * reads one back. executeDynads2Orgahead runs the program inside OrgAheadDialog.BIN_DIRECTORY and,
 * on exit code 0, returns an OutputFiles naming the per-unit files expected there.
 * createMetaMatrixFromDynads2OrgaheadOutput loads those files into a MetaMatrix, and
 * OutputFiles.moveTo can relocate some of them.
 */
package edu.cmu.casos.orgahead.parsers;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.oradll.DataImport;
import edu.cmu.casos.orgahead.gui.DynadsParameterPanel;
import edu.cmu.casos.orgahead.gui.OrgAheadDialog;
import edu.cmu.casos.parser.ora.OraUI.OraConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class DynadsController
{

  /**
   * The directory argument is used as the full path of the file written, and any existing file
   * there is replaced.
   */
  public void createParameterFile(String stagesUnitNumber, EnumMap<DynadsParameterPanel.Parameter, Float> parameterValues, String directory) throws IOException
  {
    BufferedWriter writer = new BufferedWriter(new FileWriter(directory));

    writer.append("Unit");

    // EnumMap iterates in enum declaration order, so this header loop and the value loop below
    // emit columns in the same order; for two parameters with values 0.5 and 1 and unit "4", the
    // file is "Unit,<tag1>,<tag2>" then "4,0.5,1.0".
    for (Map.Entry<DynadsParameterPanel.Parameter, Float> entry : parameterValues.entrySet())
    {
      writer.append(',');
      writer.append(entry.getKey().getTag());
    }

    writer.newLine();
    writer.append(stagesUnitNumber);

    for (Map.Entry<DynadsParameterPanel.Parameter, Float> entry : parameterValues.entrySet())
    {
      writer.append(',');
      writer.append(entry.getValue().toString());
    }

    writer.close();
  }

  /**
   * Only the first two rows are read: row one holds column tags and row two the matching values,
   * as written by createParameterFile.
   */
  public EnumMap<DynadsParameterPanel.Parameter, Float> parseParameterFile(String directory) throws IOException
  {
    UnicodeReader reader = new UnicodeReader(new FileInputStream(directory), "UTF-8");
    CSVReader r = new CSVReader(reader, ',');
    String[] parameterNames = r.readNext();
    String[] parameterValues = r.readNext();
    EnumMap<DynadsParameterPanel.Parameter, Float> parameterFloats = new EnumMap<DynadsParameterPanel.Parameter, Float>(
        DynadsParameterPanel.Parameter.class);
    int index = 0;

    // Columns whose tag maps to no parameter (valueOfTag returns null) are skipped, but index
    // still advances so each name stays paired with the value in the same column.
    for (String tag : parameterNames)
    {
      DynadsParameterPanel.Parameter parameter = DynadsParameterPanel.Parameter.valueOfTag(tag);
      if (parameter != null)
        parameterFloats.put(parameter, Float.valueOf(parameterValues[index]));
      index++;
    }

    return parameterFloats;
  }

  /**
   * For unit "12" this gives "Unit12.AA.csv"; executeDynads2Orgahead looks for the program's
   * output in the bin directory under these five names.
   */
  public String getAAFilename(String stagesUnitNumber)
  {
    return "Unit" + stagesUnitNumber + ".AA.csv";
  }

  public String getARFilename(String stagesUnitNumber)
  {
    return "Unit" + stagesUnitNumber + ".AR.csv";
  }

  public String getAgentAttributesFilename(String stagesUnitNumber)
  {
    return "Unit" + stagesUnitNumber + ".A_attrib.csv";
  }

  public String getResourceAttributesFilename(String stagesUnitNumber)
  {
    return "Unit" + stagesUnitNumber + ".R_attrib.csv";
  }

  public String getOrgaheadXmlFilename(String stagesUnitNumber)
  {
    return "Unit" + stagesUnitNumber + ".orgahead.xml";
  }

  public OutputFiles executeDynads2Orgahead(String stagesUnitNumber, String filename) throws IOException
  {
    String command = OrgAheadDialog.BIN_DIRECTORY + "dynads2orgahead.exe";
    String[] cmdLine = { command, filename };

    // The process runs with the bin directory as its working directory, and the null environment
    // makes it inherit this process's environment.
    Process process = Runtime.getRuntime().exec(cmdLine, null,
        new File(OrgAheadDialog.BIN_DIRECTORY));
    OutputFiles outputFiles = null;

    try
    {
      // Blocks until the executable exits.
      int returnValue = process.waitFor();

      // On a non-zero exit code outputFiles stays null, so callers must check for null before
      // building a MetaMatrix.
      if (returnValue == 0)
      {
        outputFiles = new OutputFiles(stagesUnitNumber);
        // These File objects only name paths; nothing here checks that the executable actually
        // wrote them.
        outputFiles.AA = new File(OrgAheadDialog.BIN_DIRECTORY + getAAFilename(stagesUnitNumber));
        outputFiles.AR = new File(OrgAheadDialog.BIN_DIRECTORY + getARFilename(stagesUnitNumber));
        outputFiles.agentAttributes = new File(OrgAheadDialog.BIN_DIRECTORY
            + getAgentAttributesFilename(stagesUnitNumber));
        outputFiles.resourceAttributes = new File(OrgAheadDialog.BIN_DIRECTORY
            + getResourceAttributesFilename(stagesUnitNumber));
        outputFiles.orgaheadXml = new File(OrgAheadDialog.BIN_DIRECTORY
            + getOrgaheadXmlFilename(stagesUnitNumber));
      }
    }
    catch (InterruptedException e)
    {
      // Interruption is only printed, and null is returned as for a failed run.
      e.printStackTrace();
    }

    return outputFiles;
  }

  public MetaMatrix createMetaMatrixFromDynads2OrgaheadOutput(OutputFiles outputFiles) throws Exception
  {
    MetaMatrix metaMatrix = new MetaMatrix(outputFiles.id);
    // Both nodesets must exist before the imports below, because importCSVFile and
    // importAttributes look them up by these ids.
    metaMatrix.createNodeset("Agent", "Agent");
    metaMatrix.createNodeset("Resource", "Resource");

    // AA becomes an Agent-by-Agent network and AR an Agent-by-Resource network; the orgahead XML
    // file is not loaded here.
    importCSVFile(outputFiles.AA.getAbsolutePath(), "AA", "Agent", "Agent", metaMatrix);
    importCSVFile(outputFiles.AR.getAbsolutePath(), "AR", "Agent", "Resource", metaMatrix);
    importAttributes(outputFiles.agentAttributes.getAbsolutePath(), "Agent", metaMatrix);
    importAttributes(outputFiles.resourceAttributes.getAbsolutePath(), "Resource", metaMatrix);

    return metaMatrix;
  }

  /**
   * The importer is set to read node ids from column 0 and to take attribute names from the first
   * row, and it fills the nodeset whose id is type.
   */
  private void importAttributes(String filename, final String type, MetaMatrix metaMatrix) throws IOException, Exception
  {
    AttributeImporter attributeImporter = new AttributeImporter();
    int nodeIdColumn = 0;
    boolean useNodeIdColumn = true;
    boolean hasColumnHeaders = true;
    boolean useColumnHeadersForAttributeNames = true;
    attributeImporter.setNodeIdColumn(nodeIdColumn);
    attributeImporter.setUseNodeIdColumn(useNodeIdColumn);
    attributeImporter.setHasColumnHeaders(hasColumnHeaders);
    attributeImporter.setUseColumnHeadersForAttributeNames(useColumnHeadersForAttributeNames);
    attributeImporter.importAttributes(new File(filename), metaMatrix.getNodeset(type));
  }

  private void importCSVFile(String file, String graphName, String row, String col,
      MetaMatrix metaMatrix)
  {
    Nodeset rowNodeSet = metaMatrix.getNodeset(row);
    Nodeset colNodeSet = metaMatrix.getNodeset(col);
    String format = "csv";
    boolean omitHeader = false;
    boolean isCluster = false;

    try
    {

      // If a graph named graphName already exists, an error dialog is shown and the exception goes
      // no further, so createMetaMatrixFromDynads2OrgaheadOutput carries on with the remaining
      // files.
      DataImport.addGraphFromFileToMetaMatrix(file, format, omitHeader, isCluster, metaMatrix, rowNodeSet, colNodeSet, graphName);
    }
    catch (DuplicateGraphException e)
    {
      JOptionPane.showMessageDialog(null, "<html>A network with the ID " + graphName
          + " already exists.<br>Select a new ID and try again.", "Import Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Holds the unit id and the output file paths; the File fields are public and are filled in by
   * executeDynads2Orgahead after construction.
   */
  public static class OutputFiles
  {
    public final String id;
    public File AA;
    public File AR;
    public File resourceAttributes;
    public File agentAttributes;
    public File orgaheadXml;

    public OutputFiles(String id)
    {
      this.id = id;
    }

    /**
     * Moves AA, AR and the orgahead XML in that order and stops at the first failure, leaving
     * earlier files already moved; the attribute files are not moved.
     */
    public boolean moveTo(File directory)
    {
      if (!moveTo(AA, directory))
        return false;
      if (!moveTo(AR, directory))
        return false;
      if (!moveTo(orgaheadXml, directory))
        return false;
      return true;
    }

    /**
     * Move sourceFile to newDirectory. Overwrites the file with same name if
     * already exists.
     * 
     * @param sourceFile the file to move
     * @param newDirectory the directory to move the file into
     * @return true if the move was successful, false if the source file does
     *         not exist or the rename failed.
     */
    public boolean moveTo(File sourceFile, File newDirectory)
    {
      if (!sourceFile.exists())
        return false;

      // The destination keeps the source file name inside newDirectory.
      File destinationFile = new File(newDirectory + OraConstants.FILE_SEPARATOR
          + sourceFile.getName());
      // The existing file is deleted first because File.renameTo may fail when the target already
      // exists on some platforms.
      if (destinationFile.exists())
        destinationFile.delete();
      return sourceFile.renameTo(destinationFile);
    }
  }
}
