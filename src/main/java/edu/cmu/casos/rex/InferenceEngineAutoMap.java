/*
 * Loads a CRF model and its label coding from files under baseDir, choosing the files by
 * analysisMethod, then labels token sequences with that model. prepareModelForInference must run
 * before getSequenceResults, because it sets crfModel, featureGen and htLabelsInverse.
 * getCleanTextAsVector turns raw text into tokens, and getSequenceResults wraps them in a
 * RexTextDataSequence, optionally POS-tags them, applies the CRF and returns the labeled
 * TextElements. Static helpers then merge labeled runs into combined elements or write per-element
 * counts to a tab-separated file. The remaining methods read and write the tab- and
 * comma-separated lookup files, and most of them print the error and call System.exit(1) on any
 * exception instead of throwing.
 */
package edu.cmu.casos.rex;

import edu.cmu.casos.automap.PosTextDataTokenizer;

import iitb2.CRF.CRF;
import iitb2.Model.FeatureGenImpl;
import iitb2.Utils.Options;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Set baseDir and analysisMethod before calling prepareModelForInference, since both decide which
 * files are loaded.
 */
public class InferenceEngineAutoMap {
	
	public static void main(String[] args) {
		InferenceEngineAutoMap ie = new InferenceEngineAutoMap();
		
		try {
			// Must come first: crfModel stays null until this returns.
			ie.prepareModelForInference();
			
			String text = getTextFromFile("C:/myMind/code/temp/inputDirectory/2001_06_14_child_soldier.txt");
			Vector<String> v = ie.getCleanTextAsVector(text);
			Vector<TextElement> vte = ie.getSequenceResults(v);
			
			for(TextElement te : vte){
			}
			
		} catch (Exception e) {
			System.out.println("InferenceEngineAutoMap.main() error: " + e);
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Label string to integer state id, as read from the label-coding CSV.
	 */
	private Hashtable<String, Integer> htLabelCoding;
	/**
	 * Reverse of htLabelCoding; if two labels share an id, the one seen later in key iteration is
	 * kept.
	 */
	private Hashtable<Integer, String> htLabelsInverse;
	
	private PosTextDataTokenizer ptdt;
	/**
	 * Characters that isolatePunctuation separates from the preceding text.
	 */
	private HashSet<Character> hsIsolatedCharacters = new HashSet<Character>();
	
	public InferenceEngineAutoMap(){
		hsIsolatedCharacters.add(new Character('.'));
		hsIsolatedCharacters.add(new Character(','));
		hsIsolatedCharacters.add(new Character('&'));
		hsIsolatedCharacters.add(new Character('%'));
		hsIsolatedCharacters.add(new Character('\"'));
		hsIsolatedCharacters.add(new Character('$'));
	}
	/**
	 * For an analysisMethod outside the three constants, fNameCoding stays empty, so opening the
	 * coding file fails and the process exits.
	 */
	public void prepareModelForInference (){
		try {
			String fNameCoding   = "";
			
			if (analysisMethod == ANALYSIS_METHOD_PREDICT_BOUNDARY) fNameCoding = baseDir + "/labelCoding-ANALYSIS_METHOD_PREDICT_BOUNDARY.csv";
			else if (this.analysisMethod == ANALYSIS_METHOD_PREDICT_CLASS_LABEL) fNameCoding = baseDir + "/labelCoding-ANALYSIS_METHOD_PREDICT_CLASS_LABEL.csv";
			else if (this.analysisMethod == ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL) fNameCoding = baseDir + "/labelCoding-ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL.csv";
			
			htLabelCoding  = getHashtableFromFile(fNameCoding);
			htLabelsInverse = new Hashtable<Integer, String>();
			for(String s : htLabelCoding.keySet()){
				htLabelsInverse.put(htLabelCoding.get(s), s);
			}
			
			// Counts distinct label keys, so a coding file with five lines and one repeated key
			// gives four states.
			int nlabels = htLabelCoding.size();
			featureGen = new FeatureGenImpl("naive",nlabels);
			// This first model is built with default options and is replaced below for each
			// of the three known analysis methods.
			crfModel = new CRF (featureGen.numStates(),featureGen, new Options() );
			Options options = new Options();
			
			if (analysisMethod == ANALYSIS_METHOD_PREDICT_BOUNDARY) {
				//boundary model
				featureGen.read(baseDir + "/features-ANALYSIS_METHOD_PREDICT_BOUNDARY.txt");
				crfModel = new CRF (featureGen.numStates(),featureGen, options );
				crfModel.read(baseDir + "/model-ANALYSIS_METHOD_PREDICT_BOUNDARY.txt");
			} else if (analysisMethod == ANALYSIS_METHOD_PREDICT_CLASS_LABEL){
				//semantic model
				featureGen.read(baseDir + "/features-ANALYSIS_METHOD_PREDICT_CLASS_LABEL.txt");
				crfModel = new CRF (featureGen.numStates(),featureGen, options );
				crfModel.read(baseDir + "/model-ANALYSIS_METHOD_PREDICT_CLASS_LABEL.txt");
			} else if (analysisMethod == ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL){
				//combined model
				featureGen.read(baseDir + "/features-ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL.txt");
				crfModel = new CRF (featureGen.numStates(),featureGen, options );
				crfModel.read(baseDir + "/model-ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL.txt");
			}
			
		} catch (Exception e) {
			System.out.println (getClass().getName() + ".prepareModelForInference() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
	}

	/**
	 * The result is rds.vContent after apply, so the labels come from the sequence object that the
	 * CRF updated.
	 */
	public Vector<TextElement> getSequenceResults (Vector<String> vText){
		Vector<TextElement> reply = null;
		
		try {
			RexTextDataSequence rds = new RexTextDataSequence(vText);
			
			//pos-tagging
			if (this.ptdt != null) rds.posTagSequence(this.ptdt, 1);
			
			this.crfModel.apply(rds);
			reply = rds.vContent;
			
		} catch (Exception e){
			System.out.println(getClass().getName() + ".getSequenceResults() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
		return reply;
	}
	/**
	 * Example: "Hi, A.B\tC" becomes "Hi, A.B C" and then "Hi , A .B C" after isolation. Splitting
	 * gives Hi , A .B C: only a space is inserted before the mark, so ".B" stays one token.
	 */
	public Vector<String> getCleanTextAsVector(String text){
		Vector<String> reply = new Vector<String>();
		
		try {
			//Character
			hsIsolatedCharacters.add(new Character('.'));
			hsIsolatedCharacters.add(new Character(','));
			hsIsolatedCharacters.add(new Character('&'));
			hsIsolatedCharacters.add(new Character('%'));
			hsIsolatedCharacters.add(new Character('\"'));
			hsIsolatedCharacters.add(new Character('$'));
			// Turning newlines and tabs into spaces lets one split on " " cover them all. Empty
			// pieces from runs of spaces are dropped below, and trim also removes leftover
			// characters such as carriage returns.
			text = text.replace('\n',' ');
			text = text.replace('\t',' ');
			
			text = this.isolatePunctuation(text);
			
			String[] sa = text.split(" ");
			
			for(int i = 0; i < sa.length; i++){
				String s = sa[i];
				s = s.trim();
				if(s.length() > 0){
					reply.add(s);
				}
			}
			
			
			
		} catch (Exception e){
			System.out.println(getClass().getName() + ".getCleanTextAsVector() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
		return reply;
	}
	/**
	 * Writes one tab-separated line per kept token: the token, the converted label, the coded
	 * label and the POS tag. htNumberOracleConversion is keyed by the decimal string of y, in the
	 * form getNumberOracle builds.
	 */
	public void printSequence(RexTextDataSequence rds, PrintStream ps, Hashtable<String, String> htNumberOracleConversion){
		
		try {
			for(int i = 0; i < rds.length(); i++) {
				
				// For example, y = 4 looks up the key "4".
				String usefulY = htNumberOracleConversion.get(rds.y(i) + "");
				String label = htLabelsInverse.get(new Integer(rds.y(i)));
				
				// Every y must have an entry, because a null here throws and the catch ends the
				// process.
				if(!usefulY.equals("none__")){

					String text = (String) rds.x(i);
					text = text.replace("\"", "");
					text = text.replace("\"", "");
					
					ps.print(rds.x(i));
					ps.print("\t");
					ps.print(usefulY);
					ps.print("\t");
					ps.print(label);
					ps.print("\t");
					ps.print(rds.vContent.get(i).pos);
					ps.print("\n");
				}
				
			}
		} catch (Exception e){
			System.out.println(getClass().getName() + ".printSequence() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
	}
	/**
	 * Labels starting with 1 or 2 are held in vBuffer, and a label starting with 3 joins the
	 * buffer and closes it into one combined element. A "none" label first flushes any open buffer
	 * and is then kept itself. Example: labels 1a, 2a, 3a, none give two outputs: one combined
	 * element and the none element.
	 */
	public static Vector<TextElement> getVectorOfCombinedNamedEntities(Vector<TextElement> vInput){
		Vector<TextElement> vCombinded = new Vector<TextElement>();
		Vector<TextElement> vBuffer = new Vector<TextElement>();
		
		for(TextElement te : vInput){
			String label = te.getLabel();
			
			if("none".equals(label)){
				if(vBuffer.size() > 0){
					TextElement combTe = TextElement.getCombinedTextElement(vBuffer);
					vCombinded.add(combTe);
					vBuffer.clear();
				}
				vCombinded.add(te);
			} else if(label.startsWith("1")){
				vBuffer.add(te);
			} else if(label.startsWith("2")){
				vBuffer.add(te);
			} else if(label.startsWith("3")){
				vBuffer.add(te);
				TextElement combTe = TextElement.getCombinedTextElement(vBuffer);
				vCombinded.add(combTe);
				vBuffer.clear();
			} else if(label.startsWith("0")){
				vCombinded.add(te);
			} else {
				vCombinded.add(te);
			}
		}
		
		
		return vCombinded;
	}
	/**
	 * Counts elements by characteristic string and writes one line per distinct string: the text,
	 * the combined labels, the POS tag and the count. Line order follows Hashtable iteration, not
	 * input order.
	 */
	public static void saveAnalysisToFile(Vector<TextElement> vTextElements, File f, Hashtable<String, String> htNumberOracleConversion){
		
		try {
			Hashtable<String, Integer> htContent = new Hashtable<String, Integer>();
			Hashtable<String, TextElement> htLookup = new Hashtable<String, TextElement>();
			
			for(TextElement te : vTextElements){
				String characteristicStirng = te.getCharacteristicString();
				// For each string, the last element seen is the one kept, so only its y is checked
				// and written.
				htLookup.put(characteristicStirng, te);
				Integer in = htContent.get(characteristicStirng);
				int count = 1;
				if (in != null){count = in.intValue() + 1;}
				// For example, three elements with the same string end with a count of 3.
				htContent.put(characteristicStirng, new Integer(count));
			}
			
			//output
		    FileWriter fw = new FileWriter (f);
		    PrintWriter pw = new PrintWriter (fw);
		    
		    for (String cs : htContent.keySet()){
		    	
		    	TextElement te = htLookup.get(cs);
		    	
		    	
		    	String label = htNumberOracleConversion.get(te.y + "");
			    	
		    		if(!label.equals("none__")){
			    	
	
			    		String text = te.text;
				    	text = text.replace("\"", "");
				    	text = text.replace("\"", "");
		    		
				    	pw.print(text);
				    	pw.print("\t");
				    	pw.print(te.getCombinedLabels());
				    	pw.print("\t");
				    	pw.print(te.pos);
				    	pw.print("\t");
				    	pw.print (htContent.get(cs));
				    	pw.println ();
		    	}
		    	
		    }
		    
		    pw.close();
		    fw.close();
			
		} catch (Exception e) {
			System.out.println ("InferenceEngine.saveAnalysisToFile() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
	}
	/**
	 * The iterator is created only to be discarded; the lines printed are whatever keys the static
	 * TextElement.htLabels holds afterwards.
	 */
	public void createListOfUniqueLabels(String sDir){
		try {
			Vector<String> vDir = new Vector<String>();
			vDir.add(sDir);
			
			@SuppressWarnings("unused")
			RexTextDataIter reti = new RexTextDataIter(vDir, new Hashtable<String,String>(), this.analysisMethod);
			
			for(String s : TextElement.htLabels.keySet()){
				System.out.println(s);
			}
		} catch(Exception e){
			System.out.println(getClass().getName() + ".createListOfUniqueLabels() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
	}
	/**
	 * Works on a fixed subfolder of baseDir. A missing folder makes listFiles return null, and the
	 * loop then throws.
	 */
	public void fixFiles(){
		try {
			File dir = new File(baseDir + "/2010-11-13/all");
			File[] fs = dir.listFiles();
			
			for(int i = 0; i < fs.length; i++){
				
				// Each ".qa" file is copied to a ".xml" file of the same base name with every '&'
				// escaped as "&amp;". For example "a.qa" becomes "a.xml". Existing "&amp;"
				// sequences are escaped again.
				if(fs[i].getName().endsWith(".qa")){
					FileReader fr = new FileReader(fs[i]);
					LineNumberReader lnr = new LineNumberReader(fr);
					String line;
					
					String newName = fs[i].getName().substring(0, fs[i].getName().length() - 3) + ".xml";
					
					// The output sits beside the input and is joined with a backslash, which is a
					// Windows-style path.
					FileWriter fw = new FileWriter(fs[i].getParent() + "\\" + newName);
					PrintWriter pw = new PrintWriter(fw);
					
					while((line = lnr.readLine()) != null){
						line = line.replaceAll("&", "&amp;");
						pw.println(line);
					}
					
					pw.close();
					fw.close();
					
					lnr.close();
					fr.close();
					
				}
			}
		} catch(Exception e){
			System.out.println(getClass().getName() + ".createListOfUniqueLabels() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
	}
	
	/**
	 * Concatenates, in listing order, the labeled lines that getLabeledSequences extracts from
	 * each plain file in dir. The output file is created before the directory check, so a missing
	 * directory leaves it empty.
	 */
	public void createLabelExampleList(String dir, String outputfile){
		
		try {
			File directory = new File(dir);
			
			FileWriter fw = new FileWriter(outputfile);
			PrintWriter pw = new PrintWriter(fw);
			
			if(directory.exists() && directory.isDirectory()){
				File[] fs = directory.listFiles();
				
				int counter = 1;
				for(File f : fs){
					
					if(f.isFile()){
						Vector<String> lines = RexTextDataSequence.getLabeledSequences(f);

						for(String s : lines){
							pw.println(s);
						}
					}
				}
				
			} else {
				System.out.println(getClass().getName() + ".RexTextDataInter() error: directory " + directory.getAbsolutePath() + " does not exist.");
			}
			
			pw.close();
			fw.close();
			
		} catch (Exception e){
			System.out.println(getClass().getName() + ".createLabelExampleList() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
	}
	/**
	 * Lines are rejoined with "\n", so each line, including the last, ends with one newline. An
	 * empty file gives an empty string.
	 */
	public static String getTextFromFile(String file){
		StringBuffer sb = new StringBuffer();
		
		try {
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line;
			
			while((line = lnr.readLine()) != null){
				sb.append(line);
				sb.append("\n");
			}
			
			lnr.close();
			fr.close();
		} catch (Exception e){
			System.out.println("InferenceEngineAutoMap.getTextFromFile() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
		return sb.toString();
	}
	/**
	 * Each non-blank line is split at its first tab into a trimmed key and value, and a repeated
	 * key keeps the last value. A line with no tab makes indexOf return -1, so substring throws
	 * and the process exits.
	 */
	public static Hashtable<String, String> getThesaurusFromFile(String file) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		
		try {
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line;
			
			while((line = lnr.readLine()) != null){
				line = line.trim();
				
				if(line.length() > 0) {
					int pos = line.indexOf("\t");
					String partA = line.substring(0, pos).trim();
					String partB = line.substring(pos, line.length()).trim();
					ht.put(partA, partB);
				}
			}
			
			lnr.close();
			fr.close();
			
		} catch (Exception e){
			System.out.println("RexTextTool.getThesaurusFromFile() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
		return ht;
	}
	/**
	 * Selects which coding, feature and model files prepareModelForInference loads.
	 */
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY = 0;
	public static final short ANALYSIS_METHOD_PREDICT_CLASS_LABEL = 1;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL = 2;

	/**
	 * Folder holding the labelCoding-, features- and model- files named after each method, plus
	 * the folder fixFiles reads.
	 */
	public String baseDir = "C:/Documents and Settings/user/workspace/rex/data/automapResourceFolder";
	/**
	 * Name of the subfolder that getTrainingBucketDirectories leaves out.
	 */
	public String validationDirectory = "";
	public short analysisMethod = ANALYSIS_METHOD_PREDICT_CLASS_LABEL;
	
	private CRF crfModel;
	private FeatureGenImpl featureGen;
	
	/**
	 * The baseDir parameter shadows the field. Returns the absolute paths of its direct
	 * subdirectories, minus the one named validationDirectory; plain files are skipped.
	 */
	public Vector<String> getTrainingBucketDirectories(String baseDir){
		Vector<String> v = new Vector<String>();
		
		try {
			File dir = new File(baseDir);
			File[] fs = dir.listFiles();
			
			int counter = 0;
			
			for(File f : fs){
				
				if(f.isDirectory()){
					if(!f.getName().equals(this.validationDirectory)){
						v.add(f.getAbsolutePath());
					}
					counter++;
				}
			}
		} catch (Exception e){
			System.out.println(getClass().getName() + ".getTrainingBucketDirectories() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		return v;
	}
	/**
	 * Keeps only lines with exactly two tab-separated columns and maps the second to the first.
	 * For example, "PER\t4" gives "4" to "PER", the form that printSequence looks up.
	 */
	public Hashtable<String, String> getNumberOracle(String filename){
		Hashtable<String, String> ht = new Hashtable<String, String>();
		
		try {
			FileReader fr = new FileReader(filename);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line;
			
			while((line = lnr.readLine()) != null){
				line = line.trim();
				if(line.length() > 0) {
					String[] lineInOracle = line.split("\t");
					if(lineInOracle.length == 2){
						ht.put(lineInOracle[1].trim(), lineInOracle[0].trim());
					}
				}
			}
			
			lnr.close();
			fr.close();
			
		} catch (Exception e){
			System.out.println(getClass().getName() + ".getNumberOracle() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
		return ht;
	}
	/**
	 * Writes key,value lines in Hashtable order, the format getHashtableFromFile reads back. A key
	 * containing a comma would not read back whole.
	 */
	public void saveHtAsFile(Hashtable<String, Integer> ht, String file){
		
		try {
		    FileWriter fw = new FileWriter (file);
		    PrintWriter pw = new PrintWriter (fw);
			
			for(String s : ht.keySet()){
				pw.println(s + "," + ht.get(s));
			}
			
			pw.close();
			fw.close();
		} catch (Exception e){
			System.out.println(getClass().getName() + ".saveHtAsFile() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
	}
	/**
	 * Skips lines with fewer than two comma fields and ignores fields past the second. A value
	 * that is not an integer throws and ends the process.
	 */
	public Hashtable<String, Integer> getHashtableFromFile(String file){
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		
		try{
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line;
			
			while((line = lnr.readLine()) != null){
				line = line.trim();
				
				if(line.length() > 0){
					String[] sa = line.split(",");
					if(sa.length > 1){
						ht.put(sa[0].trim(), new Integer(Integer.parseInt(sa[1].trim())));
					}
				}
			}
		} catch(Exception e){
			System.out.println(getClass().getName() + ".saveHtAsFile() error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		return ht;
	}
	// puts a space in front of every isolated character so it becomes its own token
	private String isolatePunctuation(String s){
		StringBuffer sb = new StringBuffer();
		
		char[] cs = s.toCharArray();
		
		for(int i = 0; i < cs.length; i++){
			
			
			// Example: "3%" becomes "3 %" and "$5" becomes " $5", because only a leading space is
			// added.
			if(this.hsIsolatedCharacters.contains(new Character(cs[i]))){
				sb.append(" ");
			}
			sb.append(cs[i]);
		}
		return sb.toString();
	}
}
