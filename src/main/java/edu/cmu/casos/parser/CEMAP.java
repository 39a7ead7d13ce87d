package edu.cmu.casos.parser;

public class CEMAP {

	public static void main(String args[])
	throws Exception
	{
		
		for(String s : args){
			System.out.println(s);
		}
		
		// Each assignment replaces the one before it; a path given on the command line comes last.
		String fName = "C:\\Documents and Settings\\someuser\\My Documents\\Projects\\ORA\\casosParser\\configs\\v2work.xml";
		fName = "C:\\Documents and Settings\\someuser\\My Documents\\tmp\\f4.xml";
		fName = "C:\\Documents and Settings\\someuser\\My Documents\\Projects\\ORA\\casosParser\\configs\\Profiles\\facebook.xml";
		fName = "C:\\Documents and Settings\\someuser\\My Documents\\Projects\\ORA\\casosParser\\configs\\Profiles\\webcrawl.xml";
		if (args.length > 0) fName = args[0];
		CasosParser cp = new CasosParser();
		cp.loadCasosCemapConfigurationFile(fName);
		cp.run();
	}
	
	
}
