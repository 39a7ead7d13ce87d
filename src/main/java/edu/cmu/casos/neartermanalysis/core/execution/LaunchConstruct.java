package edu.cmu.casos.neartermanalysis.core.execution;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * LaunchConstruct.java
 *
 * Generates construct binary input file by loading data model from java and
 * executes it with the parameters set from java.
 */
public class LaunchConstruct {
	
	/** Filename to save construct binary input file. */
	private String scriptFilename;
	
	/**
	 * Copies character by character through the platform default charset; any exception is printed
	 * and the destination may be left partial.
	 */
	public void copyFile(String sourceFile, String destinationFile) {
		File f1 = new File(sourceFile);
		File f2 = new File(destinationFile);
		try {
			//copying script file into new location
			FileReader in = new FileReader(f1);
			FileWriter out = new FileWriter(f2);
			int c;
			while ((c = in.read()) != -1)
				out.write(c);
			in.close();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Generates construct binary input file by exporting DynetML as an XML
	 * format and executes it with the parameters set from user.
	 * 
	 * @param doc			DynetML metamatrix document
	 * @param outputPath	Output path of the binary input file
	 * @param outputFile	Output filename of simulation result
	 * @param BinaryFile	Construct binary file name
	 * @param replication	Replication number
	 * @param seedoffset	Random seed
	 */
	public void executeSimulation(Document doc, String outputPath, String outputFile, String BinaryFile, int replication, int seedoffset) {
		
		// The script name is built from the output directory, the platform file separator and the
		// result prefix, e.g. "out" + "/" + "run1" gives "out/run1_construct-launch.xml".
		scriptFilename =  outputPath + System.getProperty("file.separator") + outputFile + "_construct-launch.xml";		
		outputScript(doc);
		// Appending the int 2 to a String yields "...launch.xml2", so the binary always runs on
		// the copy, not the file just written.
		copyFile(scriptFilename,scriptFilename +2);
		scriptFilename = scriptFilename +2; //copied script file into new location
		executeBinary(BinaryFile, outputPath, replication, seedoffset);
	}
	
	/**
	 * Calls construct binary with generated script file.
	 * 
	 * @param BinaryFile	Construct binary file name
	 * @param outputPath	output path of the binary input file
	 * @param replication 	Replication number
	 * @param seedoffset	Random seed
	 */
	public void executeBinary(String BinaryFile, String outputPath, int replication, int seedoffset) {
		
		String command[] = new String[3];
		command[0] = BinaryFile;
		command[1] = scriptFilename;
		// The seed is string concatenation, not arithmetic: replication 3 and offset 7 give
		// "-seed=1037", and replication 12 with offset 3 gives "-seed=10123".
		command[2] = "-seed=10" + replication + "" + seedoffset;
		try {
			Process P = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream s = P.getInputStream();
			// Each loop pass consumes one byte before readLine, so the first character of each
			// printed line is lost; the output must still be read or the child process can block
			// on a full pipe.
			while (s.read() != -1) {
				String line = null;
				BufferedReader in = new BufferedReader(
						new InputStreamReader(s));
				line = in.readLine(); // must read stream! empty reading do nothing
				System.out.println(line);
			}
			// Waits for the binary to exit so the caller can read its result files right after
			// this returns.
			P.waitFor();
		} catch (Exception e) {
			System.out.println("Failed to execute binary!");
			e.printStackTrace();
		}
	}

	/**
	 * Exports document into XML file.
	 * 
	 * @param doc	Document to export
	 */
	public void outputScript(Document doc) {
		try{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Indent amount is a Xalan-specific property; other transformers may ignore it.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			// The writer is UTF-8 explicitly because the script may hold non-ASCII node names; the
			// stream is not closed here.
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(new FileOutputStream(scriptFilename), "utf-8")));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
