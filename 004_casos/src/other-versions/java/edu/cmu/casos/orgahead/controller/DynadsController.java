/*
 * Connects the GUI parameter map, a two-row CSV parameter file and the external dynads2orgahead
 * executable. Parameter values are written to that file or read back from it: a header row of
 * tags, then one row of values. executeDynads2Orgahead runs the executable from the bin directory,
 * passing a path and a name. When it exits with code zero, the expected output paths are collected
 * into a Dynads2OrgaheadResult. createMetaMatrixFromDynads2OrgaheadOutput then builds a
 * meta-matrix from that result. It creates Agent and Resource nodesets, imports the two network
 * CSVs and attaches node attributes from the two attribute files. The filename helpers fix the
 * suffixes that are looked for.
 */
package edu.cmu.casos.orgahead.controller;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.parsers.UnicodeReader;
import edu.cmu.casos.oradll.DataImport;
import edu.cmu.casos.orgahead.gui.DynadsParameterPanel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class DynadsController {

	/**
	 * Creates a parameter file that can be fed into dynads2orgahead in order to
	 * create an orgahead input xml file.
	 * 
	 * @param unit
	 *            The unit name written in the first column of the value row.
	 * @param parameterValues
	 *            List of key-value pairs of parameters necessary.
	 * @param outputFilename
	 *            The path and filename where the parameter file will be written to.
	 */
	public void createParameterFile(String unit, EnumMap<DynadsParameterPanel.Parameter, Float> parameterValues,
			String outputFilename) throws IOException {
		// FileWriter creates the file or truncates an existing one, so any earlier parameter file
		// at this path is replaced.
		BufferedWriter buffWriter = new BufferedWriter(new FileWriter(outputFilename));

		// For tags a and b with values 1.0 and 2.5 and unit U1, the file reads "Unit,a,b" then
		// "U1,1.0,2.5". Both rows come from separate passes over one EnumMap, which iterates in
		// enum order both times, so every value sits under its own tag.
		buffWriter.append("Unit");

		for (Map.Entry<DynadsParameterPanel.Parameter, Float> entry : parameterValues.entrySet()) {
			buffWriter.append(',');
			buffWriter.append(entry.getKey().getTag());
		}

		// No line break follows the value row, so the file ends right after the last value.
		buffWriter.newLine();

		buffWriter.append(unit);

		for (Map.Entry<DynadsParameterPanel.Parameter, Float> entry : parameterValues.entrySet()) {
			buffWriter.append(',');
			buffWriter.append(entry.getValue().toString());
		}

		buffWriter.close();
	}

	/**
	 * Parses a dynads2orgahead parameter file and constructs an enummap for use
	 * by the GUI.
	 */
	public EnumMap<DynadsParameterPanel.Parameter, Float> parseParameterFile(String filename) throws IOException {
		UnicodeReader buffReader = new UnicodeReader(new FileInputStream(filename), "UTF-8");
		CSVReader csvReader = new CSVReader(buffReader, ',');

		// Only the first two rows are read. readNext returns null at end of input, so a file with
		// no value row fails with a NullPointerException once a known tag is reached.
		String[] headerElements = csvReader.readNext();
		String[] valueElements = csvReader.readNext();

		EnumMap<DynadsParameterPanel.Parameter, Float> map = new EnumMap<DynadsParameterPanel.Parameter, Float>(
				DynadsParameterPanel.Parameter.class);

		// i tracks the header column, so column i of the header pairs with column i of the value
		// row.
		int i = 0;
		for (String element : headerElements) {
			// Header cells for which valueOfTag returns null are skipped but still advance i.
			// Float.valueOf throws NumberFormatException on a non-numeric value.
			DynadsParameterPanel.Parameter parameter = DynadsParameterPanel.Parameter.valueOfTag(element);
			if (parameter != null) {
				map.put(parameter, Float.valueOf(valueElements[i]));
			}
			i++;
		}

		return map;
	}

	/**
	 * Each helper appends a fixed suffix to the experiment name, e.g. "exp1" becomes
	 * "exp1.AA.csv". executeDynads2Orgahead prefixes the working directory to it.
	 */
	public String getAAFilename(String filename) {
		return filename + ".AA.csv";
	}

	public String getARFilename(String filename) {
		return filename + ".AR.csv";
	}

	public String getAgentAttributesFilename(String filename) {
		return filename + ".A_attrib.csv";
	}

	public String getResourceAttributesFilename(String filename) {
		return filename + ".R_attrib.csv";
	}

	public String getOrgaheadXmlFilename(String filename) {
		return filename + ".orgahead.xml";
	}

	public Dynads2OrgaheadResult executeDynads2Orgahead(String experiment, String workingDirectory, String additionalArguments)
			throws IOException {
		OrgAheadController.ExecutableParameters commandLine = new OrgAheadController.ExecutableParameters(
				OrgAheadController.DEFAULT_BIN_DIRECTORY + "dynads2orgahead.exe");

		// createCommandString joins these as key=value, giving "-v path=<dir>" and "-v
		// name=<experiment>". Their order follows the HashMap, not the order added.
		commandLine.add("-v path", workingDirectory);
		commandLine.add("-v name", experiment);

		// additionalArguments is appended verbatim after a single space.
		String command = commandLine.createCommandString() + " " + additionalArguments;

		System.out.println(command);

		// exec(String) splits the command at whitespace. The process runs with the bin directory
		// as its working directory and inherits this process's environment.
		Process process = Runtime.getRuntime().exec(command, null, new File(OrgAheadController.DEFAULT_BIN_DIRECTORY));
		Dynads2OrgaheadResult result = null;

		try {
			// waitFor blocks until the executable exits. Only exit code 0 produces a result; a
			// nonzero code or an interrupt leaves result null.
			if (0 == process.waitFor()) {
				result = new Dynads2OrgaheadResult(experiment);
				// workingDirectory is concatenated with no separator, so it must end with one:
				// "out/" + "exp1.AA.csv" gives "out/exp1.AA.csv". A relative path resolves against
				// this JVM's working directory, not the bin directory.
				result.AA = new File(workingDirectory + getAAFilename(experiment)).getAbsolutePath();
				result.AR = new File(workingDirectory + getARFilename(experiment)).getAbsolutePath();
				result.agentAttributes = new File(workingDirectory + getAgentAttributesFilename(experiment))
						.getAbsolutePath();
				result.resourceAttributes = new File(workingDirectory + getResourceAttributesFilename(experiment))
						.getAbsolutePath();
				result.orgaheadXml = new File(workingDirectory + getOrgaheadXmlFilename(experiment)).getAbsolutePath();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Null means the run failed or was interrupted, so callers must check before using the
		// paths.
		return result;
	}

	public MetaMatrix createMetaMatrixFromDynads2OrgaheadOutput(Dynads2OrgaheadResult result) throws Exception {
		MetaMatrix metaMatrix = new MetaMatrix(result.id);
		// Both nodesets must exist first, because importCSVFile and importAttributes look them up
		// by these ids.
		metaMatrix.createNodeset("Agent", "Agent");
		metaMatrix.createNodeset("Resource", "Resource");

		importCSVFile(result.AA, "Agent x Agent", "Agent", "Agent", metaMatrix);
		importCSVFile(result.AR, "Agent x Resource", "Agent", "Resource", metaMatrix);

		importAttributes(result.agentAttributes, "Agent", metaMatrix);
		importAttributes(result.resourceAttributes, "Resource", metaMatrix);

		return metaMatrix;
	}

	private void importAttributes(String attributePath, String nodeClass, MetaMatrix metaMatrix) throws IOException,
			Exception {
		AttributeImporter agentImporter = new AttributeImporter();
		// Column 0 of the attribute file holds node ids, the first row supplies attribute names,
		// and every value is imported as TEXT.
		agentImporter.setNodeIdColumn(0);
		agentImporter.setUseNodeIdColumn(true);
		agentImporter.setHasColumnHeaders(true);
		agentImporter.setUseColumnHeadersForAttributeNames(true);
		agentImporter.importAttributes(new File(attributePath), IPropertyIdentity.Type.TEXT,
				metaMatrix.getNodeset(nodeClass));
	}

	/**
	 * The same method loads both the agent-agent and agent-resource files, with AClass and RClass
	 * choosing the source and target nodesets.
	 */
	private void importCSVFile(String AAFilename, String graphName, String AClass, String RClass, MetaMatrix metaMatrix) {
		Nodeset nodesetA = metaMatrix.getNodeset(AClass);
		Nodeset nodesetR = metaMatrix.getNodeset(RClass);
		String format = "csv";
		boolean hasNodeError = false;
		boolean ignoreNonNumericValues = false;

		try {
			// csv is the format, and hasNodeError and ignoreNonNumericValues are both passed as
			// false.
			DataImport.addGraphFromFileToMetaMatrix(AAFilename, format, hasNodeError, ignoreNonNumericValues, metaMatrix,
					nodesetA, nodesetR, graphName);
		} catch (DuplicateGraphException e) {
			// A duplicate graph id only shows a dialog. The method then returns normally, so the
			// caller goes on to the next import.
			JOptionPane.showMessageDialog(null,
					"<html>A network with the ID " + graphName + " already exists.<br>" + "Select a new ID and try again.",
					"Import Error", JOptionPane.ERROR_MESSAGE);

		}

	}

	/**
	 * id is the experiment name and becomes the meta-matrix id. The path fields are filled only
	 * after a successful run.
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
}
