/*
 * Turns every .txt file in an input directory into a one-column CSV in an output directory, with a
 * "concept" header and one token per row. Each line is read as UTF-8, stripped of a few
 * control-like characters, split on the delimiters in Vars.tokenizer, and each token is trimmed of
 * dashes and passed through filterConcept before being written as a CSV row.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * input: string in plain text !!! output: list of the words.
 */

public class WordList {
    
    public static void main(String[] args){
        if (args.length != 2) {
	    System.out.println("usage: input_directory output_directory");
	    System.exit(1);
        }
    
        FileInputStream istream = null;
    
        try{
            String[] files = Utils.getFileList(args[0], new FileExtensionFilter("txt"));
            Vector<String> pos; // part of speech
            
            if (!args[0].endsWith(File.separator)) {
        		args[0] += File.separator;
            }
            
            if (!args[1].endsWith(File.separator)) {
        		args[1] += File.separator;
            }
            
            BufferedReader br;
            BufferedWriter bw;
            FileOutputStream ostream;
            for(int i = 0; i < files.length; i++){
                pos = new Vector<String>();
                
                istream = new FileInputStream(args[0] + files[i]);
                br = new BufferedReader(new InputStreamReader(istream, "utf-8")); 
                
                String name = files[i];
                // The three-character extension is replaced, e.g. "notes.txt" becomes "notes.csv".
                name = name.substring(0,name.length()-3)+"csv";
                
                ostream = new FileOutputStream(args[1]+name);
                bw = new BufferedWriter(new OutputStreamWriter(ostream, "utf-8"));          
                
                String line, str;
                StringBuffer buffer;
                StringTokenizer st;
                           
                // The header is written even when the input is empty, so every output has at least
                // this line.
                String header = "concept";
                bw.write(header, 0, header.length());
                bw.newLine();
                
                for(line = br.readLine(); line != null; line = br.readLine() ){  
                                   
                    // get rid of unprintable characters because 
                    // they mess up CasOS
                    char[] temp = new char[line.length()];
                    // last counts the characters kept; e.g. "a" followed by 0xa0 and "b" leaves
                    // temp holding "ab" with last 2.
                    int last = 0;
                    for (int s = 0; s < line.length(); s++) {
                      char c = line.substring(s, s+1).toCharArray()[0];
                      // 0x0, 0xfe, 0xff, and 0xa0 are filtered
                      // to avoid breaking CasOS
                      if (c == 0 || c == 0xfe || c == 0xff || c == 0xa0) {
                        continue;
                      }
                      temp[last++] = c;
                    }
                    line = new String(temp, 0, last);
                    
                    // With returnDelims false the delimiters are dropped and only the text between
                    // them is returned; a run of delimiters yields no empty tokens.
                    st = new StringTokenizer(line, Vars.tokenizer, false);
                    
                    while(st.hasMoreTokens()) {
                    	str = st.nextToken();
                       
                        buffer = new StringBuffer(str);
                        
                        // remove tokens that should always be blank and separators
                        if (str.equals("_") || str.equals("xxx")) {
                          continue;
                        }
                        
                        // numeric tokens are kept as they are; others lose
                        // their leading and trailing dashes
                        try {
                            // A token that Integer.valueOf accepts, e.g. "-5", skips the dash
                            // trimming; any other token throws and reaches the catch.
                            Integer.valueOf(str);
                            Float.valueOf(str);
                        }
                        
                        catch (NumberFormatException e) {
                            // Leading and then trailing dashes are removed, so "--abc-" becomes
                            // "abc" and "---" becomes empty and is skipped below.
                            while (buffer.length() > 0 && buffer.charAt(0) == '-') {
                                              buffer.deleteCharAt(0);
                            }
        
                            while (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '-') {
                                    buffer.deleteCharAt(buffer.length() - 1);
                            }
        
                            if (buffer.length() == 0  || buffer.toString().equals("xxx")) {
                                    continue;
                            }
                        }
                        
                        // filter dashes and equal signs
                        str = filterConcept(buffer.toString().trim());
                        // Each token becomes a single-column row built by CSVUtils.
                        bw.write(CSVUtils.makeRowFromArray(new String[] {str}));
                        bw.newLine();
                    }
                }
                
               
                bw.close();
                br.close();
            }
        }
    
      catch(Exception e){
      	// The try encloses the loop over files, so an exception stops all remaining files.
      	Debug.exceptHandler(e, "WordList");
      }
    }
    
    /**
     * Filters the specified word, removing any = signs (howto == how=to => howto)
     * and any embedded - signs without a character on each side (reading-- => reading)
     * @param word The word to filter
     * @return The filtered word
     */
    private static String filterConcept(String word) {
    	// Walks the word in place; after each deletion i is stepped back so the character that
    	// moves into position i is checked next.
    	StringBuffer sb = new StringBuffer(word);
    	char c1, c2, c3;
    	for (int i = 0;i < sb.length();i++) {
    		c2 = sb.charAt(i);
    		if (c2 == '=') {
    			sb.deleteCharAt(i);
    			i--;
    		}
    		else if (c2 == '-') {
    			// characters that are next to dashes must be alphanumeric
    			if (i == 0) {
   					// A dash at the start is kept only when a letter or digit follows it.
   					if (i + 1 >= sb.length()) {
   						sb.deleteCharAt(i);
   						i--;
   					}
   					else if (!Character.isLetterOrDigit(sb.charAt(i + 1))) {
   						sb.deleteCharAt(i);
   						i--;
   					}
    			}
    			else if (i == sb.length()-1) {
    				// remove
    				sb.deleteCharAt(i);
    			}
    			else {
    				// An inner dash is kept only when both neighbours are letters or digits; e.g.
    				// "a--b" loses its first dash because its right neighbour is a dash, then
    				// keeps the second, giving "a-b".
    				c1 = sb.charAt(i-1);
    				c3 = sb.charAt(i+1);
    				if (!Character.isLetterOrDigit(c1) || !Character.isLetterOrDigit(c3)) {
    					// remove
    					sb.deleteCharAt(i);
    					i--;
    				}
    			}
    		}
    	}
    	return sb.toString();
    }
}
