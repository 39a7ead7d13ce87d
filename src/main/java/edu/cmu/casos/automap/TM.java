/*
 * Holds static text helpers: reading a delimited file into rows of trimmed fields, stripping a
 * directory from a path, normalising a label into a lowercase underscore form, and opening a
 * reader in one of four encodings. readInputStream picks its charset from the shared static
 * encoding field, so that field must be set before the call.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

/**
  * Class with common public methods (meant to be static :-)
  */

public class TM {
	
	/**
	 * Both ass and ass_ have empty bodies, so calls to them have no effect.
	 */
	public static void ass(String msg) {
	}
	public static void ass_(String msg) {
	}

	public static Vector<Vector<String>> getFile(String In) {
		return getFile(In, ",");
	}
	
  public static Vector<Vector<String>> getFile(String In, String splitter) {
    File f = new File(In);
    // A null return signals a missing or unreadable file, so callers must check for null.
    if(!f.exists() || !f.canRead()) {
      System.out.println("Cannot read file "+In);
      return null;
    }
    LineNumberReader lr;
    String s;
    Vector lines = null;
    try {
    	lr = new LineNumberReader(new BufferedReader(new FileReader(f)));
      s="";
      lines = new Vector();
      while((s = lr.readLine()) != null){
        //hack remove weird characters like (3) part of Start of Text for eg.
        s = removeWeird(s);
	    	// The splitter is a regular expression and split drops trailing empty fields, so
	    	// "a,b,," gives two fields.
	    	String result[] = s.split(splitter);
        Vector<String> tmp = new Vector<String>();
	    	for(int i=0; i<result.length; i++){
	    		tmp.addElement(result[i].trim());
	    	}
        lines.addElement(tmp);
      }
    }
    catch (Exception e) {
      // A read error discards the lines already read and also returns null.
      System.out.println(" Problems with file "+In);
      return null;
    }
    return lines;
  }

  /**
   * Only NUL characters (code 0) are removed; all other characters are kept in order.
   */
  private static String removeWeird(String s){
    char[] array = s.toCharArray();
    String ret = "";
    for (int i = 0; i < array.length; i++) {
      if(array[i] != (char)0)
        ret = ret+String.valueOf(array[i]);
    }
    return ret;
  }

  public static String stripPath(String str) {
    // The text after the last '/' or '\\' is kept: "dir\\a/b.txt" gives "b.txt", and a name with
    // neither gives the whole string.
    return str.substring(Math.max(str.lastIndexOf("/"),str.lastIndexOf("\\"))+1, str.length());
  }

	public static String fix(String str) {
		if (str == null) {
		    return null;
		}
		str = str.trim();
		str = str.toLowerCase();
		str = str.replace('&', '_');
		str = str.replace(' ', '_');
		str = str.replace('$', '_');
		str = str.replace(',', '_');
	    str = str.replace('\"', '\"');
		// Characters that are neither ASCII word characters nor ASCII punctuation become "_", so
		// "Café Noir" ends as "caf__noir".
		str = str.replaceAll("[[^\\p{Punct}]&&[\\W]]", "_");
		return str;
	}


  /**
   * The labels' positions match the encoding values handled in readInputStream: 0 Western through
   * 3 Big5.
   */
  public static final String[] code = new String[]{
      "Western",
      "UTF-16, Cyrillic/Arabic",
      "GB2312, Chinese",
      "Big5, Chinese"
  };
  public static int encoding = 0;
  public static boolean left2right = true;

  public static InputStreamReader readInputStream(String fullPathName) {
    InputStreamReader inStrR = null;
    try {
      FileInputStream fis = new FileInputStream(fullPathName);
      // An encoding outside 0 to 3 leaves the reader null, as does a failure to open the file.
      if(encoding==1){
          inStrR = new InputStreamReader(fis,"unicode");
      }else if(encoding==0){
    	  inStrR = new InputStreamReader(fis,"ISO-8859-1");
      }else if (encoding==2){
    	  inStrR = new InputStreamReader(fis,"GB2312"); //for Chinese
      }else if (encoding==3){
    	  inStrR = new InputStreamReader(fis,"Big5"); //for Chinese
      }
    } catch (Exception ioe) {
      return null;
    }
    return inStrR;
  }
  
}
