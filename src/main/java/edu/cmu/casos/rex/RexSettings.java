/*
 * Holds key=value settings read from a config file and writes a log that starts with the retained
 * config lines. The constructor reads the file. startLogging must run before logAction writes
 * anything, and stopLogging closes the log.
 */
package edu.cmu.casos.rex;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Hashtable;

public class RexSettings {


	Hashtable<String, String> htSettings = new Hashtable<String, String>();
	FileOutputStream fw;
	public PrintStream pw;
	/**
	 * Every non-blank, non-comment config line, newline-terminated, copied to the top of the log
	 * by startLogging.
	 */
	StringBuffer sbContentSettingsFile = new StringBuffer();

	public RexSettings(String fnConfigFile) {
		readConfigFile(fnConfigFile);		
	}

	
	public void startLogging (String fName){
		try {
			fw = new FileOutputStream(fName);
			pw = new PrintStream(fw);
			String[] sa = this.sbContentSettingsFile.toString().split("\n");
			for (String s: sa){
				pw.println(s);
			}
		} catch (Exception e) {
			System.out.println(this.getClass().getName()+".startLogging() error: "+e);
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Does nothing until startLogging has opened the stream; each line is flushed at once.
	 */
	public void logAction(String text){

		try{
			if (pw!=null){
				pw.println(text);
				pw.flush();
			}
		}catch(Exception e){
			System.out.println(this.getClass().getName()+".logAction() error: "+e);
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public void stopLogging(){
		try{
			if (pw!=null){
		        pw.close();
			}
			if (fw!=null){
				fw.close();
			}
		}catch(Exception e){
			System.out.println(this.getClass().getName()+".stopLogging() error: "+e);
			e.printStackTrace();
			System.exit(1);
		}

	}
	

	public void readConfigFile(String fn){
		try{
			FileReader fr = new FileReader(fn);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line = "";
			htSettings.clear(); 
			while ((line = lnr.readLine())!=null){
				line = line.trim();
				if (line.length()>0  && !line.startsWith("//")){
					// Only the text between the first and second '=' becomes the value, so "a=b=c"
					// stores "b". A line without '=' is kept for the log but not stored.
					String[] sa = line.split("=");
					if (sa.length>1){
						htSettings.put(sa[0].trim(), sa[1].trim());
					}
					this.sbContentSettingsFile.append(line);
					this.sbContentSettingsFile.append("\n");
					if (pw!=null){
					}
				}
			}
		} catch (Exception e){
			System.out.println(this.getClass().getName()+".readConfigFile() error:"+e);
			e.printStackTrace();
			System.exit(1);
		}
		
	}

	public String getSetting(String sSetting){
		String reply = this.htSettings.get(sSetting);
		if (reply==null){
			reply = "";
		}
		return reply;
	}
}
