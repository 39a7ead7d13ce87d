/*
 * Reads an ORA script file into a string and runs it through the static Reports API. The measure
 * script location is set globally first. The results are kept for getReportResults, which returns
 * null until computeScript has stored them.
 */
package edu.cmu.casos.ora.script;

import edu.cmu.casos.dll.Reports;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Driver {
	Reports.Results reportResults;

	public String loadOraScriptFile(String ora_script_filename) throws FileNotFoundException {
		File inputFile = new File(ora_script_filename);
		FileReader frdr = new FileReader(inputFile);
		int c;
		String script_str = new String();
		try {
			// An IOException part-way through is printed, and the text read so far is returned.
			while((c=frdr.read())!=-1) {
				script_str += (char)c;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return script_str;
	}
	
	public void setMeasureScriptLocation(String measureScriptLocation) {
		Reports.setMeasureScriptLocation(measureScriptLocation);
	}
	
	public void computeScript(String script_str, String measureScriptLocation) throws Exception {
		setMeasureScriptLocation(measureScriptLocation);
		 reportResults = Reports.computeScript(script_str, null);
	}

	public Reports.Results getReportResults() {
		return reportResults;
	}

}
