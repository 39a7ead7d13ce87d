package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates a list of concept-to-concept relations from a tokenized text file
 * by extracting all combinations of words.
 */
public class SemanticList {

	private static int LEFT_TOP     = 0;
	private static int LEFT_BOTTOM  = 1;
	private static int RIGHT_TOP    = 2;
	private static int RIGHT_BOTTOM = 3;
	
	public SemanticList() {
		
	}
	
	public static void main(String[] args) {
				
				
		if (args.length != 5 && args.length != 6) {
			System.out.println("usage: input_directory output_directory window_size direction window_reset [text_direction]");
			System.out.println("direction should be 'B' or 'U'");
			System.out.println("window_reset should be 'A', 'W=n', 'S=n', 'C=n', or 'P=n', where n is a postive integer");
			System.out.println("text_direction should be 'LT', 'LB', 'RT', or 'RB'");
			System.exit(1);
		}

		boolean bidirectional = false;
		if (args[3].equals("B")) {
			bidirectional = true;
		} else if (!args[3].equals("U")) {
			System.out.println("Invalid direction.  Use 'U' or 'B'.");
			System.exit(1);
		}

		String resetSpec = args[4];
		int resetPeriod = 0;
		if (!resetSpec.equals("A")) {
			if (resetSpec.startsWith("W=") || 
				resetSpec.startsWith("S=") || 
				resetSpec.startsWith("C=") || 
				resetSpec.startsWith("P=")) {
				try {
					resetPeriod = Integer.parseInt(resetSpec.substring(2));
				} catch (NumberFormatException nfe) {
					System.out.println("Error: reset period not an integer.");
					System.exit(1);
				}
				if (resetPeriod < 1) {
					System.out.println("Error: reset period must be positive.");
					System.exit(1);
				}
			} else {
				System.out.println("Invalid window reset.  Use 'A', 'W=n', 'S=n', 'C=n', or 'P=n'");
				System.exit(1);
			}
		}
		
		String textDirection = "LT";
		if (args.length > 5) {		
			textDirection = args[5];
		}
		int textDirectionCode = LEFT_TOP;
		if (textDirection.equals("LT")) {
			textDirectionCode = LEFT_TOP;
		} else if (textDirection.equals("LB")) {
			textDirectionCode = LEFT_BOTTOM;
		} else if (textDirection.equals("RT")) {
			textDirectionCode = RIGHT_TOP;
		} else if (textDirection.equals("RB")) {
			textDirectionCode = RIGHT_BOTTOM;
		} else {
			System.out.println("Invalid text direction.");
			System.exit(1);
		}

		StringBuilder textLine = null;

		int windowSize = Integer.parseInt(args[2]);
		try {
			String filenameList[] = Utils.getFileList(args[0], new FileExtensionFilter("txt"));

			if (!args[0].endsWith(File.separator)) {
				args[0] = args[0] + File.separator;
			}
			if (!args[1].endsWith(File.separator)) {
				args[1] = args[1] + File.separator;
			}

			String miniLogFilename = args[0] + "..\\..\\miniLog.csv";
			boolean miniLogEnabled = false;
			BufferedWriter miniLogWriter = null;
			int miniLogIndex = -1;
			int miniLogPairMarker = -1;
			if (miniLogEnabled) {
				miniLogWriter = new BufferedWriter(new FileWriter(miniLogFilename, true));
				miniLogWriter.write("opening miniLog\n");
			}

		    for (int fileIndex = 0; fileIndex < filenameList.length; fileIndex ++) { 

			    Vector pairs = new Vector();
		    	String window[] = new String[windowSize];
		        int windowIndex = 0;
		        int resetCounter = 1;

		        // Mini-log is a short log to record the data that brought the logged activity
		        int miniLogLastIndex = 9;   // size of the circular log; center entry is the marker
		        String miniLog[] = new String[miniLogLastIndex]; 
		        for (int i=0; i<miniLogLastIndex; i++) {
		        	miniLog[i] = "<blank>";
		        }
		        
	            // Read in the lines of the file
				FileInputStream in = new FileInputStream(args[0] + filenameList[fileIndex]);
				BufferedReader bufRead = new BufferedReader(new InputStreamReader(in, "utf-8"));
				textLine = new StringBuilder(4096);
				String s;
				while((s=bufRead.readLine())!= null) {
					textLine.append(s+"\n");
				}
				bufRead.close();
		    
				if (textLine.length() == 0) {
					System.out.println("Warning: " + filenameList[fileIndex] + " is empty; output will be empty.");
				}
				String body = textLine.toString();
				
				// Create output stream
				String outfilename = filenameList[fileIndex];
				outfilename = outfilename.substring(0, outfilename.length()-3) + "csv";
				FileOutputStream out = new FileOutputStream(args[1] + outfilename);
				BufferedWriter bufWrite = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
				
				// Set counters
        		int wordCount = 0;

				// Cleanse the string data of non-printable characters and reorient it:
				body = transformBody(body, textDirectionCode);
				
		        StringTokenizer st = new StringTokenizer(body, Vars.tokenizer, true);
            
		        while (st.hasMoreTokens()) {
		        	String nextToken = st.nextToken();
		        	boolean negativeNumber = false;
		        	char firstChar = nextToken.charAt(0);

		        	// Mini-log gets complex: any marker tokens must have the new entry store the next mini-log position
		        	// that won't be used by another entry until all subsequent entries have been made. Note that the [
		        	// open-square is complex for actually doing this operation;do after the log entry
		        	
		        	// Document the nextToken in a mini-log
		        	if (miniLogEnabled) {
		        		if (firstChar == '\n' || firstChar == '\r') {
			        		miniLogIndex ++;
		        			miniLog[miniLogIndex%miniLogLastIndex] = "\\n";
		        		} else if (firstChar == '\t') {
			        		miniLogIndex ++;
		        			miniLog[miniLogIndex%miniLogLastIndex] = "\\t";
		        		} else if (firstChar == 7) {
			        		miniLogIndex ++;
		        			miniLog[miniLogIndex%miniLogLastIndex] = "\\u0007";
		        		} else {
			        		miniLogIndex ++;
		        			miniLog[miniLogIndex%miniLogLastIndex] = nextToken;
		        		}
		        		if (miniLogIndex == miniLogPairMarker) {
		        			saveToMiniLog(miniLogWriter, miniLog, miniLogIndex, "paired marker", miniLogLastIndex, outfilename);		        			
		        		}
		        	}
		        
		        	// Pick up the non-word characters.
                    try {
                      	// Is the nextToken a number? Negative numbers are flagged so that
                      	// their leading hyphen does not cause them to be skipped.
                      	int intVal = Integer.valueOf(nextToken).intValue();
                      	float floatVal = Float.valueOf(nextToken).floatValue();
                      	if (intVal < 0 || floatVal < 0) {
                      		negativeNumber = true;
                      	}
                    } catch (NumberFormatException e) {
                      	// Not a number; strip leading and trailing hyphens
                      	StringBuffer trimmed = new StringBuffer(nextToken);
                      	while (trimmed.length() > 0 && trimmed.charAt(0) == '-') {
                      		trimmed.deleteCharAt(0);
                      	}
                      	while (trimmed.length() > 0 && trimmed.charAt(trimmed.length()-1) == '-') {
                      		trimmed.deleteCharAt(trimmed.length()-1);
                      	}
                      	nextToken = trimmed.toString();
                      	if (nextToken.isEmpty()) {
                      		continue;   // Skip this "token"
                      	}
                      	firstChar = nextToken.charAt(0);
                    }
                    
                    if (miniLogEnabled) {
                    	// See if nextToken should trigger a mini-log operation
                    	if (firstChar == ')' || firstChar == ']' || firstChar == '>') {
                    		miniLogPairMarker = miniLogIndex + (miniLogLastIndex/2);
                    	} else if (miniLogIndex > 0 && Character.isLetter(firstChar) && miniLog[(miniLogIndex-1)%miniLogLastIndex].charAt(0) == '.') {
                    		saveToMiniLog(miniLogWriter, miniLog, miniLogIndex, "abbreviation", miniLogLastIndex, outfilename);		        			
                    	} else if (miniLogIndex >= 4 && firstChar == '.' && miniLog[(miniLogIndex-1)%miniLogLastIndex].equals("xxx")) {
	                     	if (miniLog[(miniLogIndex-3)%miniLogLastIndex].equals(".") && miniLog[(miniLogIndex-4)%miniLogLastIndex].equals("xxx")) {
                    			saveToMiniLog(miniLogWriter, miniLog, miniLogIndex, "d2m abbreviation", miniLogLastIndex, outfilename);		        			
	                     	}
                    	}
                    }
                    
                    // Process connecting words
		        	if ((firstChar == '.' || firstChar == '?' || firstChar == '!') && (resetSpec.startsWith("C") || resetSpec.startsWith("S"))) {
		        		if (resetCounter >= resetPeriod) {
		        			int k = 1;       	            	
		        			if (windowIndex < windowSize) {
		        				k = 0;
		        			}
		        			for (; k < windowIndex-1; k++) {
		        				storePairs(pairs, window, k, windowIndex, bidirectional);
		        			}
		        			windowIndex = 0;
		        			resetCounter = 1;
		        		} else {
		        			resetCounter ++;
		        		}
		        	} else if ((firstChar == ',' || firstChar == ':' || firstChar == ';') && resetSpec.startsWith("C")) {
			        	if (resetCounter >= resetPeriod) {
		        			int k = 1;       	            	
		        			if (windowIndex < windowSize) {
		        				k = 0;
		        			}
		        			for (; k < windowIndex-1; k++) {
		        				storePairs(pairs, window, k, windowIndex, bidirectional);
		        			}
		        			windowIndex = 0;
		        			resetCounter = 1;
			        	} else {
			        		resetCounter ++;
			        	}
	                } else if (Character.isLetterOrDigit(firstChar) || firstChar == '-' && negativeNumber) {  // Words, numbers and negative numbers
	            			// Add the [possibly cleaned-up] nextToken to the list of tokens that can be paired 

	            			if (windowIndex < windowSize) {
	            				window[windowIndex++] = nextToken;
	            				if (windowIndex == windowSize) {
	            					storePairs(pairs, window, 0, windowIndex, bidirectional);
	            				}
	            			} else {
	            				// Automatically shift all elements left one position before adding
	            				// the new word
	            				for (int k = 0; k < windowSize-1; k++) {
	            					window[k] = window[k+1];
	            				}
	            				window[windowSize-1] = nextToken;
	                			storePairs(pairs, window, 0, windowIndex, bidirectional);
	            			}
	                    
				        	if (resetSpec.startsWith("W")) {
				        		if (resetCounter >= resetPeriod) {
				        			int k = 1;       	            	
				        			if (windowIndex < windowSize) {
				        				k = 0;
				        			}
				        			for (; k < windowIndex-1; k++) {
				        				storePairs(pairs, window, k, windowIndex, bidirectional);
				        			}
				        			windowIndex = 0;
				        			resetCounter = 1;
				        		} else {
				        			resetCounter ++;
				        		}
				        	}
	                    	

		        	} else if (firstChar == '\n' && resetSpec.startsWith("P")) {
		        		if (resetCounter >= resetPeriod) {
		        			int k = 1;       	            	
		        			if (windowIndex < windowSize) {
		        				k = 0;
		        			}
		        			for (; k < windowIndex-1; k++) {
		        				storePairs(pairs, window, k, windowIndex, bidirectional);
		        			}
		        			windowIndex = 0;
		        			resetCounter = 1;
			        	} else {
			        		resetCounter ++;
			        	}
		        	}             	
		        }
		    
    		if (miniLogEnabled && miniLogIndex < miniLogPairMarker) {
    			saveToMiniLog(miniLogWriter, miniLog, miniLogIndex, "remaining", miniLogLastIndex, outfilename);		        			
    		}

    		if (miniLogEnabled) {
    			miniLogWriter.write("closing miniLog\n");
    			miniLogWriter.close();
    		}		        
    		
		        int k = 1;
    		if (windowIndex < windowSize) {
    			k = 0;
	}
			for (; k < windowIndex-1; k++) {
				storePairs(pairs, window, k, windowIndex, bidirectional);
			}

			// Sort the pairs, which are CSV rows of the format source,target,frequency,distances
			Collections.sort(pairs);
			    
			// Write file header
			bufWrite.write("source_id,target_id,frequency,average_distance,shortest_distance");
			bufWrite.newLine();

			int filesize = 0;
			String prevPair = null;
			for(int i=0; i < pairs.size(); i++) {
			    String currPair = (String)pairs.get(i);
			    String prevPair2 = null;
			    String currPair2 = CSVUtils.getColumn(currPair, 0) + "," + CSVUtils.getColumn(currPair, 1);
			    if(prevPair != null) prevPair2 = CSVUtils.getColumn(prevPair, 0) + "," + CSVUtils.getColumn(prevPair, 1);

			    if(!currPair2.equals(prevPair2)) {
				if(prevPair != null){
				    filesize++;
				    String distances = CSVUtils.getColumn(prevPair, 3);
				    String c1 = CSVUtils.getColumn(prevPair, 0);
				    String c2 = CSVUtils.getColumn(prevPair, 1);
				    String freq = CSVUtils.getColumn(prevPair, 2);
				    String[] d = distances.split(",");
				    int elems = d.length;
				    double avg = Double.parseDouble(d[0]);
				    double min = Double.parseDouble(d[0]);
				    if(elems > 1){ // Really means that there are multiple
						   // elements
					double average = 0.0;
					for(int n = 0; n < elems; n++){
					    double val = Double.parseDouble(d[n]);
					    average += val;
					    if(val < min) min = val;
					}
					avg = average/((double)elems);
				    }
                                    
				    bufWrite.write(CSVUtils.makeRowFromArray(new String[] {
					c1, c2, freq, Double.toString(avg), Double.toString(min)
					}));
				    bufWrite.newLine();
				}
				
			    }else{
				//prevPair != null because prevPair2 !=null because currPair2 != null 
				int freq = Integer.parseInt(CSVUtils.getColumn(prevPair, 2)) + 1;
				String c1 = CSVUtils.getColumn(currPair, 0);
				String c2 = CSVUtils.getColumn(currPair, 1);
				String dist1 = CSVUtils.getColumn(prevPair, 3);
				String dist2 = CSVUtils.getColumn(currPair, 3);
				String dist = dist2 + "," + dist1.replaceAll("\"", ""); // Strip quotes from the accumulated distances
				currPair = CSVUtils.makeRowFromArray(new String[] {
					c1, c2, Integer.toString(freq), dist
					});
			    }
			    prevPair = new String(currPair);

			}
			if(prevPair != null){
			    filesize++;
			    String distances = CSVUtils.getColumn(prevPair, 3);
			    String c1 = CSVUtils.getColumn(prevPair, 0);
			    String c2 = CSVUtils.getColumn(prevPair, 1);
			    String freq = CSVUtils.getColumn(prevPair, 2);
			    String[] d = distances.split(",");
			    int elems = d.length;
			    float avg = Float.parseFloat(d[0]);
			    int min = Integer.parseInt(d[0]);
			    if(elems > 1){ // Really means that there are multiple
					   // elements
				int average = 0;
				for(int n = 0; n < elems; n++){
				    int val = Integer.parseInt(d[n]);
				    average += val;
				    if(val < min) min = val;
				}
				avg = ((float)average)/((float)elems);
			    }
                                    
			    bufWrite.write(CSVUtils.makeRowFromArray(new String[] {
				c1, c2, freq, String.format("%.02f", avg), Integer.toString(min)
			    }));
			    bufWrite.newLine();
			}			    
			
			bufWrite.close();
			if (filesize == 0) {
				System.out.println("Warning: "+outfilename+" will be empty.");
			}
		    }
	    } catch (Exception e) {
	        Debug.exceptHandler(e, "SemanticList");
	    } 
	    	    
	}

	// Returns a correctly oriented string. Since the user specified the orientation of the text,
	// this procedure reverses the text back to a left->right, top->down orientation
	// that can be processed by the normal words and phrases routines  
	private static String transformBody(String body, int textDirection) throws IllegalArgumentException {
		char bodyCleaned[] = new char[body.length()];
 		int numTotal = body.length();
 		// Cleanse the string data of non-printable characters:
		int numPurified = 0;
		for(int n = 0; n < numTotal; n++){
		    char suspect = body.charAt(n);
		    if(suspect != 0x00 && // unicode null
				suspect != 0x00fe &&
				suspect != 0x00ff &&
				suspect != 0x00a0){ // nbsp

			bodyCleaned[numPurified++] = suspect;
		    }
		}            		
		body = new String(bodyCleaned, 0, numPurified);
		if (textDirection == LEFT_TOP) {
			return body;
		} else if (textDirection == LEFT_BOTTOM) {
			return reverseText(body, true, false);
		} else if (textDirection == RIGHT_TOP) {
			return reverseText(body, false, true);
		} else if (textDirection == RIGHT_BOTTOM) {
			return reverseText(body, true, true);
		} else {
			throw new IllegalArgumentException();
		}
	}

	private static String reverseText(String body, boolean verticalReverse, boolean horizontalReverse) {
		// Break into lines
        Pattern p = Pattern.compile("^.*$", Pattern.MULTILINE);
		Matcher m = p.matcher(body);
		LinkedList ll = new LinkedList();
        while (m.find()) {
        	String line = m.group(0);
        	if (horizontalReverse) {
        		line = reverseWords(line);
        	}
            if (verticalReverse) {
            	ll.addFirst(line);
            } else {
            	ll.addLast(line);
            }
        }
        StringBuilder sb = new StringBuilder();
		for (String line : (LinkedList<String>) ll) {
			sb.append(line);
			sb.append('\n');
		}
		return sb.toString();
	}

	// Uses word-level regular expression matching only to return a right-to-left string
	private static String reverseWords(String in) {
		Pattern p = Pattern.compile("([^\\Q`~-=[]\\'/!@#$%^&*()+{}|\"<>? \n\t\r\f.,:;\\E]+)([\\Q`~-=[]\\'/!@#$%^&*()+{}|\"<>? \n\t\r\f.,:;\\E]*)");
		Matcher m = p.matcher(in);
		LinkedList ll = new LinkedList();
        while (m.find()) {
        	String word = filterWord(m.group(1));
        	String spaces = m.group(2);
    		ll.addFirst(spaces + ' ' + word);
        }
        StringBuilder sb = new StringBuilder();
		for (String substr : (LinkedList<String>) ll) {
			sb.append(substr);
		}
		return sb.toString();
	}

	private static String reverseString(String input) {
		return new StringBuilder(input).reverse().toString();
	}	
	
	private static String filterWord(String word) {
		// Clean up existing words, removing the '=' sign as well as any
		// hyphens that don't connect words.
		StringBuffer sb = new StringBuffer(word);
		for (int i=0; i<sb.length(); i++) {
		    char ch = sb.charAt(i);
		    // Remove unwanted characters:
		    if(ch == '='){
			sb.deleteCharAt(i--);
		    }else if(ch == '-'){
			if(i == 0){ // At the beginning of a word
			    if(i+1 >= sb.length()){ // At the end of the word...just remove the hyphen.
				sb.deleteCharAt(i--);
			    }else if(!Character.isLetterOrDigit(sb.charAt(i+1))) // Followed by a non-letter/non-number
				sb.deleteCharAt(i--);
			}else if(i == sb.length()-1){ // At end of word
			    sb.deleteCharAt(i);
			} else {
			    char prevCh = sb.charAt(i-1);
			    char nextCh = sb.charAt(i+1);
			    if(!Character.isLetterOrDigit(prevCh)// Preceded by non-letter not a number
				    || !Character.isLetterOrDigit(nextCh)){ // Followed by a non-letter not a number
				sb.deleteCharAt(i--);
			    }
			}
		    }
		}
		return sb.toString();
	}
	
	private static void storePairs(Vector<String> pairs, String window[], int startIndex, int endIndex, boolean bidirectional) {
		if (window[startIndex] == null) return;
		if (window[startIndex].equals("xxx")) return;

		String startWord = filterWord(window[startIndex]);
		
		for (int i=startIndex+1; i< endIndex; i++) {
            String word = "";
			if (window[i].equals("xxx")) continue;
            int distance = i - startIndex;
			word = filterWord(window[i]);

			pairs.addElement(CSVUtils.makeRowFromArray(new String[] {
				startWord, word, "1", Integer.toString(distance)
			}));            
			// Reverse the pairs; semantic proximity is assumed to be symmetric
			if (bidirectional) {
				pairs.addElement(CSVUtils.makeRowFromArray(new String[] {
					word, startWord, "1", Integer.toString(distance)
				}));            
			}
		}
	}
	
	private static void saveToMiniLog(BufferedWriter writer, String miniLog[], int insertionPoint, String reason, int miniLogLastIndex, String outfilename) throws IOException {
		
		String dataLine = outfilename + "," + "SemanticList," + insertionPoint + "," + reason;
		for (int j = 0; j<miniLogLastIndex; j++) {
  			int index = insertionPoint - (miniLogLastIndex-j) + 1;
 			if (index < 0) index = 0;
 			dataLine += "," + miniLog[index%miniLogLastIndex];
 		}
 		writer.write(dataLine + "\n");		
 		
	}
 }
