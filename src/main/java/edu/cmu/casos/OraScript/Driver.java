/*
 * Loads a script file's text, then runs it through Reports after setting the measure script
 * location, keeping the result for getReportResults, which returns null until computeScript has
 * run.
 */
package edu.cmu.casos.OraScript;

import edu.cmu.casos.oradll.Reports;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Driver {
	Reports.Results reportResults;
	
	public String loadOraScriptFile(String scriptURL) throws FileNotFoundException {
		File file = new File(scriptURL);
		FileReader fr = new FileReader(file);
		String oraScriptText = new String();
		try {
			int c;
			// Reads one character per call until read returns -1; on an IOException the trace is
			// printed and the text read so far is returned.
			while ((c = fr.read()) != -1) {
				oraScriptText += (char) c;
			}
		}catch (IOException e) {
			e.printStackTrace();			
		}
		return oraScriptText;
	}
	
	public void setMeasureScriptLocation(String measureScriptLinkFilepathname) {
		Reports.setMeasureScriptLocation(measureScriptLinkFilepathname);
	}
	
	public void computeScript(String oraScriptText, String meaureScriptDirectoryPath) throws Exception {
		setMeasureScriptLocation(meaureScriptDirectoryPath);
		reportResults = Reports.computeScript(oraScriptText, null);		
	}
	
	public Reports.Results getReportResults() {
		return reportResults;
	}
}
