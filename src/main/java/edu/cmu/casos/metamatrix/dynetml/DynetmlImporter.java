/*
 * Loads DyNetML from a file path, from each entry of a zip archive, or from an XML string. Each
 * input is parsed by MetaMatrixSax into a DynetmlToDynamicMetaMatrixHandler, and the handler's
 * DynamicMetaNetwork is collected as a result. One ErrorProcessor is shared by all parses of an
 * importer, and isError and getErrorMessage report from it. The static helpers build a fresh
 * importer, throw an Exception carrying the error message, and return the first result or null.
 */
package edu.cmu.casos.metamatrix.dynetml;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

/**
 * Reads DyNetML files and produces the appropriate MetaMatrix and DynamicMetaNetwork objects.
 *
 */
public class DynetmlImporter {

	/**
	 * Shared by every parse this importer runs; read clears results but does not touch this
	 * processor.
	 */
	private final MetaMatrixSax.ErrorProcessor errorProcessor = new MetaMatrixSax.ErrorProcessor();
	private final List<DynamicMetaNetwork> results = new ArrayList<DynamicMetaNetwork>();

	/**
	 * Imports the given DyNetML file (or every entry of a zip file) using a
	 * default handler created for the given fileName.
	 * @param fileName filename
	 * @throws Exception error
	 */
	public void read(String fileName) throws Exception {
		this.read(fileName, new DynetmlToDynamicMetaMatrixHandler(fileName));
	}
	/**
	 * Allows customization of the type of data structure used for the import.
	 * @param fileName filename
	 * @throws Exception
	 */
	public void read(String fileName, DynetmlToDynamicMetaMatrixHandler handler) throws Exception {
		// Each read starts a new result list, so getResults reflects only this call.
		results.clear();

		// The choice rests only on the name's ending: "data.zip" goes through readZipFile, and
		// anything else is opened as one file.
		if (fileName.endsWith("zip")) {
			readZipFile(fileName, handler);
		} else {
			InputStream input = new FileInputStream(fileName);
			readFile(fileName, input, handler);
		}
	}

	public void readString(String xml) {
		DynetmlToDynamicMetaMatrixHandler handler = new DynetmlToDynamicMetaMatrixHandler("");
		MetaMatrixSax.parse(new InputSource(new StringReader(xml)), handler, errorProcessor);
		addResult(handler);
	}


	public boolean isError() {
		return errorProcessor.isError();
	}


	public String getErrorMessage() {
		return errorProcessor.getErrorMessage();
	}


	public List<DynamicMetaNetwork> getResults() {
		return results;
	}


	private void readZipFile(String fileName, DynetmlToDynamicMetaMatrixHandler handler) throws Exception {
		try (ZipFile zipFile = new ZipFile(new File(fileName)))
		{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry inFile = entries.nextElement();
				// Every entry is parsed with the same handler and an empty file name, and
				// addResult then adds handler.getDynamicMetaMatrix() once per entry.
				readFile("", zipFile.getInputStream(inFile), handler);
			}
		}
	}

	private void readFile(String fileName, InputStream input, DynetmlToDynamicMetaMatrixHandler handler) {
		MetaMatrixSax.parse(fileName, input, handler, errorProcessor);
		addResult(handler);
	}

	private void addResult(DynetmlToDynamicMetaMatrixHandler handler) {
		DynamicMetaNetwork dynamicMetaMatrix = handler.getDynamicMetaMatrix();
		dynamicMetaMatrix.setEnableEvents(true);

		// Emulation is switched off unless there is exactly one keyframe and no delta; e.g. two
		// keyframes, or one keyframe plus one delta, turn it off.
		if (dynamicMetaMatrix.getKeyframeCount() != 1 || dynamicMetaMatrix.getDeltaCount() > 0) {
			dynamicMetaMatrix.setMetaMatrixEmulation(false);
		}
		results.add(dynamicMetaMatrix);
	}

	public static MetaMatrix readStringAsMetaMatrix(String xml) throws Exception {
		DynetmlImporter importer = new DynetmlImporter();
		importer.readString(xml);
		if (importer.isError()) {
			throw new Exception(importer.getErrorMessage());
		}
		// readString adds one result per call on this fresh importer, so the first entry is the
		// parsed string.
		if (importer.getResults().isEmpty()) {
			return null;
		} else {
			DynamicMetaNetwork dml = importer.getResults().get(0);
			return dml.getMetaMatrix();
		}
	}

	public static MetaMatrix readFileAsMetaMatrix(String fileName) throws Exception  {
		DynamicMetaNetwork dml = readFile(fileName);
		// Relays readFile's null when no result was produced.
		return (dml == null) ? null : dml.getMetaMatrix();
	}
	
	public static DynamicMetaNetwork readFile(String fileName) throws Exception  {
		DynetmlImporter importer = new DynetmlImporter();
		importer.read(fileName);
		if (importer.isError()) {
			throw new Exception(importer.getErrorMessage());
		}
		// Only the first result is returned; for a zip with several entries, the others are
		// dropped.
		return importer.getResults().isEmpty() ? null : importer.getResults().get(0);
	}

}
