package edu.cmu.casos.parser;

public class CEMAP {

	public static void main(String args[])
	throws Exception
	{
		
		for(String s : args){
			System.out.println(s);
		}
		
		// Each assignment replaces the one before it, so only the last path is loaded.
		// Command-line arguments are only echoed.
		String fName = "C:\\Documents and Settings\\someuser\\My Documents\\Projects\\ORA\\casosParser\\configs\\v2work.xml";
		fName = "C:\\Documents and Settings\\someuser\\My Documents\\tmp\\f4.xml";
		fName = "C:\\Documents and Settings\\someuser\\My Documents\\Projects\\ORA\\casosParser\\configs\\Profiles\\facebook.xml";
		fName = "C:\\Documents and Settings\\someuser\\My Documents\\Projects\\ORA\\casosParser\\configs\\Profiles\\webcrawl.xml";
		CasosParser cp = new CasosParser();
		cp.loadCasosCemapConfigurationFile(fName);
		cp.run();
	}
	
	
}
