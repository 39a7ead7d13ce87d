/*
 * Runs sequence-labelling inference over a directory of text files with a boundary CRF model and,
 * optionally, a category CRF model, then writes the labelled segments and their counts as CSV.
 * main forwards to doInferenceForBoundaryAndCategoryCombined. That method picks the model files
 * from the option string, loads settings into the shared static RexTextTool.rexSettings, and turns
 * label numbers into names through getNumberOracle. It then labels each file, rewrites org-att
 * categories by POS tag, turns the labels into segments through AmResultsConsolidator3, and sums
 * segment counts across files. The other methods are helpers for reading thesaurus and coding
 * files, grouping labelled elements, writing tab-separated analyses, running a category-only test
 * and preparing files.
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
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class InferenceEngine {
	
	CRF crfModel;
	FeatureGenImpl featureGen;
	/**
	 * Shared by every instance: doInferenceForBoundaryAndCategoryCombined and
	 * classificationInferenceTest overwrite it, and fixFiles reads it.
	 */
	public static String baseDir = "C:/myMind/code/temp/";
	/**
	 * Name of the subdirectory that getTrainingBucketDirectories leaves out of its result.
	 */
	public String  validationDirectory ="";
	private Hashtable<Integer,String> htLabelsInverse;


	/**
	 * With fewer than five arguments a fixed configuration runs in CAT_ONLY mode. With exactly
	 * five, they are the combine flag, the model directory, the input directory, the output file
	 * and the option string. Any other count only prints a message.
	 */
	public static void main(String[] args){
		try{
			for(int i = 0 ;i < args.length; i++){
			}
			InferenceEngine ie = new InferenceEngine();
			if(args.length< 5){
				ie.doInferenceForBoundaryAndCategoryCombined(true, "C:\\myMind\\code\\automap2011_2\\etc\\CRF", "c:\\am3work;\\574398853160317\\sentSplit", "C:\\output\\metasuggestion.csv", CAT_ONLY);
			}else if(args.length==5){
				// The flag is true when the first argument contains "true" in any case, e.g.
				// "TRUE" lowercases to "true" and indexOf returns 0.
				ie.doInferenceForBoundaryAndCategoryCombined(args[0].toLowerCase().indexOf("true")!=-1, args[1], args[2], args[3], args[4]);
			}else{
				System.out.println("InferenceEngine.main() incorrect number of input arguments");
			}
		}catch(Exception e){
			try{
	   			 // On failure the output file is recreated holding only the CSV header that
	   			 // matches args[4], so it still has the expected columns. An option that matches
	   			 // no constant leaves the file empty.
	   			 File fOutput = new File(args[3]);
				 FileWriter fw = new FileWriter(fOutput);
				 PrintWriter pw = new PrintWriter(fw);
	   			 if(args[4].equals(CAT_ONLY)){
	   				pw.println("conceptFrom,conceptTo,metaOntology,POS,frequency");
	   			 }else if(args[4].equals(CAT_SPEC)|| args[4].equals(CAT_SUB)){
	   				 pw.println("conceptFrom,conceptTo,metaOntology,metaType,POS,frequency");
	   			 }else if(args[4].equals(CAT_FULL)){
	   				 pw.println("conceptFrom,conceptTo,metaOntology,metaType,metaname,POS,frequency");
	   			 }
				 fw.close();
				 pw.close();
			}catch(Exception f){
				System.out.println("InferenceEngine.main() error: "+e);
				e.printStackTrace();	
			}
			System.out.println("InferenceEngine.main() error: "+e);
			e.printStackTrace();	
			
		}
		
	}
	
	

	/**
	 * USE THIS ONE TO CALL ALL THE TIME. HAS THE FLEXIBILITY TO USE ONLY BOUNDARY LABELS
	 * OR TO FURTHER FINE DETECT CATEGORIES
	 * @param baseDirectory basedir in which CRF models are located. b_500_settings.txt, b_500_final_catOnly_model.txt, etc...
	 * @param inputDirectory inference files
	 * @param outputFile where to write the final inferred metanetwork
	 * @param thesOption relations detection options
	 */
	public void doInferenceForBoundaryAndCategoryCombined(boolean boundAndCatCombinded, String baseDirectory, String inputDirectory , String outputFile, String thesOption){
		// Stays null until the output file is opened; the catch block uses this to decide whether
		// it must write a header-only file.
		File fOutput = null;
		try{
			// Backslashes become forward slashes and a trailing slash is ensured, so file names
			// can be appended directly, e.g. "C:\models\CRF" becomes "C:/models/CRF/".
			baseDirectory = baseDirectory.replace('\\', '/').trim();
			if(!baseDirectory.endsWith("/")){
				baseDirectory = baseDirectory+"/";
			}
			
			inputDirectory = inputDirectory.replace('\\', '/').trim();
			if(!inputDirectory.endsWith("/")){
				inputDirectory = inputDirectory+"/";
			}
			// Only the separators are normalised here, since this names a file, not a directory.
			outputFile = outputFile.replace('\\', '/').trim();
			
			// These defaults are the CAT_ONLY model set.
			String lookupDictFile = "casosMyLocs0828.txt";
			String posFeaturesCodingFile = "PosFeatures_CodingFile.txt";
			String boundaryLabelCodingFile = "b_500_final_catOnly_coding.txt";
			String boundaryFeaturesFile = "b_500_final_catOnly_features.txt"; 
			String boundaryModelFile = "b_500_final_catOnly_model.txt" ;
			
			String categoryLabelCodingFile = "c_500_final_catOnly_coding.txt";
			String categoryFeaturesFile = "c_500_final_catOnly_features.txt"; 
			String categoryModelFile = "c_500_final_catOnly_model.txt";
			
			if(thesOption!=CAT_ONLY){
				// Every branch reassigns the same dictionary, POS coding and boundary files and
				// differs only in the three category files. An option matching none of the
				// branches keeps the CAT_ONLY set.
				if(thesOption.equals(CAT_SPEC)){
					lookupDictFile = "casosMyLocs0828.txt";
					posFeaturesCodingFile = "PosFeatures_CodingFile.txt";
					boundaryLabelCodingFile = "b_500_final_catOnly_coding.txt";
					boundaryFeaturesFile = "b_500_final_catOnly_features.txt"; 
					boundaryModelFile = "b_500_final_catOnly_model.txt" ;
					
					categoryLabelCodingFile = "c_500_final_catSpec_coding.txt";
					categoryFeaturesFile = "c_500_final_catSpec_features.txt"; 
					categoryModelFile = "c_500_final_catSpec_model.txt";
				}else if(thesOption.equals(CAT_SUB)){
					System.out.println("CAT_SUB same as InferenceEngine.CAT_SUB!");
					lookupDictFile = "casosMyLocs0828.txt";
					posFeaturesCodingFile = "PosFeatures_CodingFile.txt";
					boundaryLabelCodingFile = "b_500_final_catOnly_coding.txt";
					boundaryFeaturesFile = "b_500_final_catOnly_features.txt"; 
					boundaryModelFile = "b_500_final_catOnly_model.txt" ;
					
					categoryLabelCodingFile = "c_500_final_catSub_coding.txt";
					categoryFeaturesFile = "c_500_final_catSub_features.txt"; 
					categoryModelFile = "c_500_final_catSub_model.txt";
				}else if(thesOption.equals(CAT_FULL)){
					lookupDictFile = "casosMyLocs0828.txt";
					posFeaturesCodingFile = "PosFeatures_CodingFile.txt";
					boundaryLabelCodingFile = "b_500_final_catOnly_coding.txt";
					boundaryFeaturesFile = "b_500_final_catOnly_features.txt"; 
					boundaryModelFile = "b_500_final_catOnly_model.txt" ;
					
					categoryLabelCodingFile = "c_500_final_catFull_coding.txt";
					categoryFeaturesFile = "c_500_final_catFull_features.txt"; 
					categoryModelFile = "c_500_final_catFull_model.txt";
				}	
			}
			// Both static fields are replaced here, so later users of baseDir or
			// RexTextTool.rexSettings see this run's values. Settings come from
			// b_500_settings.txt, then the dictionary and POS coding entries are overridden with
			// full paths.
			baseDir = baseDirectory;
			RexTextTool.rexSettings = new RexSettings(baseDir+"/b_500_settings.txt");
			RexTextTool.rexSettings.htSettings.put("lookupDictFile", baseDir + lookupDictFile);	
			RexTextTool.rexSettings.htSettings.put("PosFeaturesCoding", baseDir+posFeaturesCodingFile);
				
			// The POS tokenizer is built once and passed to posTagSequence for every sequence, in
			// both the boundary and the category pass.
			PosTextDataTokenizer ptdt=  new PosTextDataTokenizer(baseDirectory);
			
			//READ BOUNDARY MODEL DETECTION
			Hashtable<String,String> htNumberOracleConversionBoundary = getNumberOracle(baseDir+boundaryLabelCodingFile);	
			// The label count is the number of distinct numbers in the coding file, because
			// getNumberOracle keys its map by number.
			int nlabelsBoundary = htNumberOracleConversionBoundary.size();
			FeatureGenImpl featureGenBoundary = new FeatureGenImpl("naive", nlabelsBoundary);
			featureGenBoundary.read(baseDir+boundaryFeaturesFile);
			Options options = new Options();
			// The CRF is constructed after the features are read, so numStates() reflects the
			// loaded features; the trained weights are then read from the model file.
			CRF crfModelBoundary = new CRF(featureGenBoundary.numStates(), featureGenBoundary, options);
			crfModelBoundary.read(baseDir+boundaryModelFile);
			
			//READ CATEGORY MODEL DETECTION
			CRF crfModelCategory = null;
			Hashtable<String,String> htNumberOracleConversionCategory= null;
			// The category model and its coding map are loaded only in combined mode. Otherwise
			// they stay null, and every later use sits behind the same flag.
			if(boundAndCatCombinded){
				htNumberOracleConversionCategory = getNumberOracle(baseDir+categoryLabelCodingFile);	
				int nlabelsCategory = htNumberOracleConversionCategory.size();
				FeatureGenImpl featureGenCategory = new FeatureGenImpl("naive", nlabelsCategory);
				crfModelCategory = new CRF(featureGenCategory.numStates(), featureGenCategory, new Options());
				featureGenCategory.read(baseDir+categoryFeaturesFile);
				// This is the category model that gets applied; it is constructed after the
				// category features are read and shares the boundary model's Options.
				crfModelCategory = new CRF(featureGenCategory.numStates(), featureGenCategory, options);
				crfModelCategory.read(baseDir+categoryModelFile);
			}
	
			
			// The header columns depend on the option: CAT_ONLY has five, CAT_SPEC and CAT_SUB
			// six, and CAT_FULL seven. An unknown option writes no header.
			fOutput = new File(outputFile);
			FileWriter fw = new FileWriter(fOutput);
			PrintWriter pw = new PrintWriter(fw);
			
			if(thesOption.equals(CAT_ONLY)){
				pw.println("conceptFrom,conceptTo,metaOntology,POS,frequency");
			}else if(thesOption.equals(CAT_SPEC)|| thesOption.equals(CAT_SUB)){
				 pw.println("conceptFrom,conceptTo,metaOntology,metaType,POS,frequency");
			}else if(thesOption.equals(CAT_FULL)){
				 pw.println("conceptFrom,conceptTo,metaOntology,metaType,metaname,POS,frequency");
			}
			
			File inferenceSourceDirectory = new File(inputDirectory);
			pw.flush();
			if(inferenceSourceDirectory.exists()){
				inferenceSourceDirectory.mkdirs();
			}
			// If the input directory does not exist, the output holds only the header.
			if(inferenceSourceDirectory.exists()){
				File[] fs = inferenceSourceDirectory.listFiles();
				AmResultsConsolidator3 cons = new AmResultsConsolidator3();	
				
				Hashtable<Segment,Integer> htResAmbg = new Hashtable<Segment,Integer>();
				// Segment keys from different files merge into one count whenever Segment's equals
				// and hashCode treat them as equal.
				Hashtable<Segment,Integer> htResAll = new Hashtable<Segment,Integer>();
				
				int counter = 0;
				for(int j = 0; j < fs.length;j++){
					File inferenceFile = fs[j];
					if(inferenceFile.isFile()){
						// Cleaned copies go into a cleanedFiles folder beside the output file,
						// e.g. output out/meta.csv and input a.txt give
						// out/cleanedFiles/cleaned-a.txt.
						File cleandDir = new File(fOutput.getParentFile().getAbsolutePath()+"/cleanedFiles/");
						if(!cleandDir.exists()){
							cleandDir.mkdirs();
						}
						
						File cleanedTextOutputFile = new File(fOutput.getParentFile().getAbsolutePath()+"/cleanedFiles/cleaned-"+inferenceFile.getName());
						
						
						counter++;
						RexTextDataSequence rds = new RexTextDataSequence(inferenceFile.getAbsolutePath(),cleanedTextOutputFile);
						
						
						// Files that yield an empty sequence add nothing to the results.
						if(rds.length() >0){
							// POS tags are set on the sequence before the boundary model labels
							// it, and vPos below copies these same tags.
							rds.posTagSequence(ptdt, 0);
							crfModelBoundary.apply(rds);
							for(int i = 0; i < rds.length();i++){
							}
							
							
							// The four vectors run in parallel by token position and are handed to
							// the consolidator together, so they must stay index-aligned.
							Vector<String> vWords = new Vector<String>();
							Vector<String> vResultLabelsBoundary = new Vector<String>();
							Vector<String> vResultLabelsCategory = new Vector<String>();
							Vector<String> vPos = new Vector<String>();
							Hashtable<Segment,Integer> htResPerFile=null;
							for(int i = 0; i < rds.length();i++){
								// apply leaves a label number per token, read with y(i); its
								// decimal string is looked up in the coding map, e.g. y = 3 looks
								// up "3". A number missing from the map gives null.
								String label = htNumberOracleConversionBoundary.get(rds.y(i)+"");
								vResultLabelsBoundary.add(label);
								vPos.add(rds.vContent.get(i).pos);
								vWords.add(rds.vContent.get(i).text);
							}
							
							
							if(boundAndCatCombinded){
								// A fresh sequence is read from the same file and tagged again
								// before the category pass. Its labels line up by index with the
								// boundary labels as long as reading yields the same tokens.
								rds = new RexTextDataSequence(inferenceFile.getAbsolutePath(),cleanedTextOutputFile);
								rds.posTagSequence(ptdt, 0);
								crfModelCategory.apply(rds);
								for(int i = 0; i < rds.length();i++){
								}
								
								for(int i = 0; i < rds.length();i++){
									String label = htNumberOracleConversionCategory.get(rds.y(i)+"");
									vResultLabelsCategory.add(label);
								}
								
								//CONVERTS THE ORG-ATT categories to attribute or organization based on POS
								//AfterConversion: ORG-ATT => attribute or organization , meaning we ignore detailed category in case of measure (attribute)
								if(thesOption.equals(CAT_ONLY)){
									// In CAT_ONLY mode "org-att" may appear anywhere in the label,
									// in any case, and the whole label is replaced. For example,
									// "ORG-ATT" on an NNS token becomes "organization", and on a
									// VB token becomes "attribute".
									for(int i = 0 ; i < vWords.size();i++){
										if(vResultLabelsCategory.get(i).toLowerCase().indexOf("org-att")!=-1){
											String toBeReplacedWith = "attribute";
											String pos = vPos.get(i);
											//Nouns and pronouns are taken as organizational entities, everything else as attributes
											if(pos.equalsIgnoreCase("NN") || pos.equalsIgnoreCase("NNP") || pos.equalsIgnoreCase("NNS") || pos.equalsIgnoreCase("NNPS") || pos.equalsIgnoreCase("PRP")){
												toBeReplacedWith = "organization";
											}
											vResultLabelsCategory.setElementAt(toBeReplacedWith,i);
										}
									}
								//For SPEC, SUB and FULL the detailed part of the label is kept after the conversion
								}else if(thesOption.equals(CAT_SPEC) || thesOption.equals(CAT_SUB) || thesOption.equals(CAT_FULL)){
									// The other modes require "org-att" as a prefix and keep the
									// text after its seven characters. For example, "org-att_x" on
									// an NNP token becomes "organization_x".
									for(int i = 0 ; i < vWords.size();i++){
										if(vResultLabelsCategory.get(i).toLowerCase().startsWith("org-att")){
											String partTwo = vResultLabelsCategory.get(i).substring(7);
											String toBeReplacedWith = "attribute" +partTwo;
											String pos = vPos.get(i);
											//Nouns and pronouns are taken as organizational entities, everything else as attributes
											if(pos.equalsIgnoreCase("NN") || pos.equalsIgnoreCase("NNP") || pos.equalsIgnoreCase("NNS") || pos.equalsIgnoreCase("NNPS") || pos.equalsIgnoreCase("PRP")){
												toBeReplacedWith = "organization"+partTwo;
											}
											vResultLabelsCategory.setElementAt(toBeReplacedWith,i);
										}
									}
								}
								
								// Builds a per-file map from segment to occurrence count out of
								// the aligned vectors; the else branch uses boundary labels and
								// POS only.
								htResPerFile = cons.consolidateResults2BoundDominatesCatAsUniqueSegments(vWords,vResultLabelsBoundary,vResultLabelsCategory,vPos);
								
							}else{
								htResPerFile = cons.consolidateResultsAsUniqueBoundarySegments(vWords,vResultLabelsBoundary,vPos);
							}
							
							// Segments that fail segmentHasMeaningfulContent are dropped, and the
							// rest are summed across files, e.g. a segment seen 2 times in one
							// file and 3 in another totals 5.
							for(Segment seg: htResPerFile.keySet()){
								if(seg.segmentHasMeaningfulContent()){
									int count = htResPerFile.get(seg);
									if(htResAll.containsKey(seg)){
										Integer integerCount = htResAll.get(seg);
										count += integerCount;
									}
									htResAll.put(seg, new Integer(count));
								}
							}
							
							if(boundAndCatCombinded){
								// Ambiguous-case counts are summed the same way, but without the
								// meaningful-content filter.
								Hashtable<Segment,Integer> htAmbiguousCasesPerFile = cons.consolidateResults2BoundDominatesCatAsUniqueSegments_AmbiguousCases(vWords,vResultLabelsBoundary,vResultLabelsCategory,vPos);
								for(Segment seg: htAmbiguousCasesPerFile.keySet()){
									int count = htAmbiguousCasesPerFile.get(seg);
									if(htResAmbg.containsKey(seg)){
										Integer integerCount = htResAmbg.get(seg);
										count += integerCount;
									}
									htResAmbg.put(seg, new Integer(count));
								}
							}
						}//end if(rds.length()
						
					}//end if is file
					
				}//end for each file in input
				
				// One row per distinct segment: its representation, a comma, then the total count.
				// Hashtable iteration order means rows come out in no fixed order.
				for(Segment seg:htResAll.keySet()){
					pw.println(seg.getAmStringRepresentation()+","+htResAll.get(seg));
				}
			}//end if inferenceSourceDirectory.exists
			
			pw.close();
			fw.close();
			
		}catch(Exception e){
			try{
			 // When failure came before the output was opened, a header-only file is written. When
			 // it was already opened, whatever rows were written so far are kept.
			 if(fOutput==null){
				
				 fOutput = new File(outputFile);
				 FileWriter fw = new FileWriter(fOutput);
				 PrintWriter pw = new PrintWriter(fw);
				 if(thesOption.equals(CAT_ONLY)){
					pw.println("conceptFrom,conceptTo,metaOntology,POS,frequency");
				 }else if(thesOption.equals(CAT_SPEC)|| thesOption.equals(CAT_SUB)){
					 pw.println("conceptFrom,conceptTo,metaOntology,metaType,POS,frequency");
				 }else if(thesOption.equals(CAT_FULL)){
					 pw.println("conceptFrom,conceptTo,metaOntology,metaType,metaname,POS,frequency");
				 }
					
				 fw.close();
				 pw.close();
			 }
			
			}catch(Exception f){
				// The full stack trace is joined into one string so it prints on the same console
				// line as the error.
				StringBuffer sb = new 	StringBuffer();
				for(StackTraceElement s: e.getStackTrace()){
					sb.append(s+"\n");
				}
				
				System.out.println(getClass().getName()+".doInferenceForBoundaryAndCategoryCombined() error: "+e+" "+sb.toString());
				e.printStackTrace();	
			}
			StringBuffer sb = new 	StringBuffer();
			for(StackTraceElement s: e.getStackTrace()){
				sb.append(s+"\n");
			}
			
			System.out.println(getClass().getName()+".doInferenceForBoundaryAndCategoryCombined() error: "+e+" "+sb.toString());
			e.printStackTrace();	
		}
	}
	
	/**
	 * Public variable that stores the type of analysis to be performed:
	 * 0- Analysing boundaries only (default option)
	 * 1- Extraction of class labels only
	 * 2- Concurrent boundary and cascading sub label classification
	 */
	
	public short analysisMethod = ANALYSIS_METHOD_PREDICT_BOUNDARY;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY = 0;
	public static final short ANALYSIS_METHOD_PREDICT_CLASS_LABEL=1;
	public static final short ANALYSIS_METHOD_PREDICT_BOUNDARY_AND_CLASS_LABEL = 2;
	
	/**
	 * Option strings for category detail. They are compared with equals against the option
	 * argument to choose the category model files and the CSV header columns.
	 */
	public static final String CAT_ONLY="CAT_ONLY";
	public static final String CAT_SPEC="CAT_SPEC";
	public static final String CAT_SUB="CAT_SUB";
	public static final String CAT_FULL="CAT_FULL";
	
	/**
	 * Applies only the catSpec category model to each file in a fixed input directory. For every
	 * token it writes the text, the name of its orgY label and the name of the predicted label,
	 * tab-separated, so the two can be compared.
	 */
	public void classificationInferenceTest(){
		try{	
			// Overwrites the shared static baseDir as a side effect.
			baseDir = "C:\\myMind\\code\\automap2011_2\\etc\\CRF\\";
			RexTextTool.rexSettings = new RexSettings(baseDir+"/b_500_settings.txt");
			RexTextTool.rexSettings.htSettings.put("lookupDictFile", baseDir+"casosMyLocs0828.txt");
			RexTextTool.rexSettings.htSettings.put("PosFeaturesCoding", baseDir+"PosFeatures_CodingFile.txt");
				
			PosTextDataTokenizer ptdt=  new PosTextDataTokenizer("C:/myMind/code/temp/learntModels/posModel/");
			
			Options options = new Options();
			CRF crfModelCategory = null;
			Hashtable<String,String> htNumberOracleConversionCategory= null;
			// The coding map must be loaded first, because its size sets the label count for the
			// feature generator.
			htNumberOracleConversionCategory = getNumberOracle(baseDir+"c_500_final_catSpec_coding.txt");	
			int nlabelsCategory = htNumberOracleConversionCategory.size();
			FeatureGenImpl featureGenCategory = new FeatureGenImpl("naive", nlabelsCategory);
			crfModelCategory = new CRF(featureGenCategory.numStates(), featureGenCategory, new Options());
			featureGenCategory.read(baseDir+"c_500_final_catSpec_features.txt");
			crfModelCategory = new CRF(featureGenCategory.numStates(), featureGenCategory, options);
			crfModelCategory.read(baseDir+"c_500_final_catSpec_model.txt");
			
			
			Hashtable<String,String> htThes = getThesaurusFromFile("C:/myMind/code/temp/catSpecModel.txt");
			
			File f = new File("C:\\temp\\CRF_check\\processSuggestMetaNetworkThes33\\metaNetworkThes2.txt");
			FileWriter fw = new FileWriter(f);
			PrintWriter pw = new PrintWriter(fw);
			
			File inferenceSourceDirectory = new File("C:\\temp\\crfXmlInput");
			if(inferenceSourceDirectory.exists()){
				inferenceSourceDirectory.mkdirs();
			}
			
			System.out.println(getClass().getName()+".doInferenceForBoundaryAndCategoryCombined() inferenceSourceDirectory:"+inferenceSourceDirectory.getAbsolutePath()+" exist:"+inferenceSourceDirectory.exists());
			if(inferenceSourceDirectory.exists()){
				File[] fs = inferenceSourceDirectory.listFiles();
				
				int counter = 0;
				for(int j = 0; j < fs.length;j++){
					File inferenceFile = fs[j];
					if(inferenceFile.isFile()){
						
						System.out.println(getClass().getName()+".doInferenceForBoundaryAndCategoryCombined() file "+counter+"/"+fs.length+" "+fs[j].getName());
						counter++;
						RexTextDataSequence rds = new RexTextDataSequence(inferenceFile,htThes,1);
						crfModelCategory.apply(rds);
						for(int i = 0; i < rds.length();i++){
							// Both the stored and the predicted label numbers are turned into
							// names through the same coding map.
							pw.print(rds.vContent.get(i).text+"\t"+htNumberOracleConversionCategory.get(rds.vContent.get(i).orgY+"")+"\t"+htNumberOracleConversionCategory.get(rds.y(i)+""));
							pw.print("\n");
						}
					}
				}
			}
			pw.close();
			fw.close();
			
		}catch(Exception e){
			System.out.println(getClass().getName()+".classificationInferenceTest() error: "+e);
			e.printStackTrace();	
		}
	}
	
	/**
	 * Writes one tab-separated line per token: the token object x(i), the name of its predicted
	 * label y(i), and its POS tag. Any exception is printed, and writing stops at that token.
	 */
	public void printSequence(RexTextDataSequence rds, PrintWriter pw, Hashtable<String,String> htNumberOracleConversion){
		try{
			for(int i = 0; i < rds.length();i++){
				String label = htNumberOracleConversion.get(rds.y(i)+"");
				String text = (String)rds.x(i);
				text = text.replace("\"", "");
				text = text.replace("\"", "");
				pw.print(rds.x(i));
				pw.print("\t");
				pw.print(label);
				pw.print("\t");
				pw.print(rds.vContent.get(i).pos);
				pw.print("\n");
			}
		}catch(Exception e){
			System.out.println(this.getClass().getName()+".printSequence() error: "+e);
			e.printStackTrace();	
		}			
	}
	
	/**
	 * Merges runs of labelled elements into combined elements. Labels starting with "1" or "2" are
	 * buffered, "3" closes the run, and "none" flushes any open run before being added itself. For
	 * example, labels 1, 2, 3, none give [combined(1,2,3), none]. Labels starting with "0", and
	 * any other labels, pass through one by one without flushing, so they come before the run they
	 * interrupt. Elements still buffered when the input ends are not in the result.
	 */
	public static Vector<TextElement> getVectorOfCombinedNamedEntities(Vector<TextElement> vInput){
		Vector<TextElement> vCombinded = new Vector<TextElement>();
		Vector<TextElement> vBuffer = new Vector<TextElement> ();
		for(TextElement te: vInput){
			String label = te.getLabel();
			if("none".equals(label)){
				
				if(vBuffer.size()>0){
					TextElement combTe = TextElement.getCombinedTextElement(vBuffer);
					vCombinded.add(combTe);
					vBuffer.clear();
				}
				vCombinded.add(te);
			}else if(label.startsWith("1")){
				vBuffer.add(te);
			}else if(label.startsWith("2")){
				vBuffer.add(te);
			}else if(label.startsWith("3")){
				vBuffer.add(te);
				TextElement combTe = TextElement.getCombinedTextElement(vBuffer);
				vCombinded.add(combTe);
				vBuffer.clear();
			}else if(label.startsWith("0")){
				vCombinded.add(te);
			}else{
				vCombinded.add(te);
				
			}
		}
		return vCombinded;
	}
	
	/**
	 * Counts elements by characteristic string and writes one line per distinct string whose label
	 * is not "none__". Each line holds the text, the combined labels, the POS tag and the count,
	 * tab-separated. When strings repeat, the last element with that string supplies the text,
	 * labels and POS. For example, three elements sharing a string give one line with count 3.
	 */
	public static void saveAnalysisToFile(Vector<TextElement> vTextElements, File f, Hashtable<String,String> htNumberOracleConversion){
		try{
			Hashtable<String,Integer> htContent = new Hashtable<String,Integer>();
			Hashtable<String,TextElement> htLookup = new Hashtable<String,TextElement>();
			for(TextElement te: vTextElements){
				String characteristicStirng = te.getCharacteristicString();
				htLookup.put(characteristicStirng, te);
				Integer in = htContent.get(characteristicStirng);
				int count = 1;
				if(in!=null){
					count = in.intValue()+1;
				}
				htContent.put(characteristicStirng,new Integer(count));
			}
			FileWriter fw = new FileWriter(f);
			PrintWriter pw = new PrintWriter(fw);
			for(String cs: htContent.keySet()){
				TextElement te = htLookup.get(cs);
				// The label name comes from the element's y value through the coding map, keyed by
				// its decimal string.
				String label = htNumberOracleConversion.get(te.y+"");
				if(!label.equals("none__")){
					String text = te.text;
					// Double quotes are stripped from the text before it is written.
					text = text.replace("\"", "");
					text = text.replace("\"", "");
					pw.print(text);
					pw.print("\t");
					pw.print(te.getCombinedLabels());
					pw.print("\t");
					pw.print(te.pos);
					pw.print("\t");
					pw.print(htContent.get(cs));
					pw.println();
				}
			}
			pw.close();
			fw.close();
		}catch(Exception e){
			System.out.println("InferenceEngine.saveAnalysisToFile() error: "+e);
			e.printStackTrace();	
		}
	}
	
	/**
	 * Builds a RexTextDataIter over the single directory with an empty thesaurus and the current
	 * analysisMethod. It then prints the keys of the static TextElement.htLabels, so it lists
	 * whatever labels that map holds at that point.
	 */
	public void createListOfUniqueLabels(String sDir){
		try{
			Vector<String> vDir = new Vector<String>();
			vDir.add(sDir);
			RexTextDataIter rtdi = new RexTextDataIter(vDir,new Hashtable<String,String>(), analysisMethod); 
			for(String s: TextElement.htLabels.keySet()){
				System.out.println(s);
			}
		}catch(Exception e){
			System.out.println(getClass().getName()+".createListOfUniqueLabels() error: "+e);
			e.printStackTrace();	
		}
	}
	public void fixFiles(){
		try{
			// Rewrites every .qa file in a fixed subdirectory of baseDir as a .xml file in the
			// same directory, escaping each ampersand line by line.
			File dir = new File(baseDir+"/2010-11-13/all");
			File[] fs = dir.listFiles();
			for(int i = 0 ; i < fs.length ;i ++){
				if(fs[i].getName().endsWith(".qa")){
					FileReader fr = new FileReader(fs[i]);
					LineNumberReader lnr = new LineNumberReader(fr);
					String line = null;
					
					// Drops the last three characters, the ".qa" suffix, e.g. "doc1.qa" becomes
					// "doc1.xml".
					String newName = fs[i].getName().substring(0,fs[i].getName().length()-3)+".xml";
					FileWriter fw = new FileWriter(fs[i].getParent()+"\\"+newName);
					PrintWriter pw = new PrintWriter(fw);
					
					while((line=lnr.readLine())!=null){
						// Ampersands already written as entities are escaped again, e.g. "&amp;"
						// becomes "&amp;amp;".
						line = line.replaceAll("&", "&amp;");
						pw.println(line);
					}
					pw.close();
					fw.close();
					lnr.close();
					fr.close();
				}
			}
		}catch(Exception e){
			System.out.println(getClass().getName()+".createListOfUniqueLabels() error: "+e);
			e.printStackTrace();	
		}
	}

	/**
	 * Writes each string returned by RexTextDataSequence.getLabeledSequences for every regular
	 * file in the directory, one per line. If the directory is missing, the output file is still
	 * created, but empty. The progress counter counts subdirectories too.
	 */
	public void createLabelExampleList(String dir, String outputfile){
		try{
			File directory = new File(dir);
			FileWriter fw = new FileWriter(outputfile);
			PrintWriter pw = new PrintWriter(fw);
			if(directory.exists() && directory.isDirectory()){
				File[] fs = directory.listFiles();
				int counter = 1;
				for(File f: fs){
					System.out.println(getClass().getName()+".RexTextDataInter() loading: "+(counter++)+"/"+fs.length+"  "+f.getName());
					if(f.isFile()) {
						Vector<String> vLabeledSequencesSample = RexTextDataSequence.getLabeledSequences(f);
						for(String s:vLabeledSequencesSample){
							pw.println(s);
						}
					}
				}
				
			}else{
				System.out.println(getClass().getName()+".RexTextDataInter() error: directory "+directory.getAbsolutePath()+" does not exist.");
				
			}
			pw.close();
			fw.close();
		}catch(Exception e){
			System.out.println(this.getClass().getName()+".createLabelExampleList() error: "+e);
			e.printStackTrace();	
		}
		
	}

	/**
	 * Each non-blank line is split at its first tab: the trimmed text before it is the key and the
	 * trimmed rest is the value, e.g. "foo\tbar baz" maps "foo" to "bar baz". A later line with
	 * the same key replaces the earlier one.
	 */
	public static Hashtable<String,String> getThesaurusFromFile(String file){
		Hashtable<String,String> ht = new Hashtable<String,String>();
		try{
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line = null;
			while((line = lnr.readLine())!=null){
				line = line.trim();
				if(line.length()>0){
					int pos = line.indexOf("\t");
					// A line with no tab gives indexOf -1, so substring throws. The catch then
					// ends reading, and the entries gathered so far are returned.
					String partA = line.substring(0,pos).trim();
					String partB = line.substring(pos,line.length()).trim();
					
					ht.put(partA, partB);
				}
			}
			lnr.close();
			fr.close();
		}catch(Exception e){
			System.out.println("RexTextTool.getThesaurusFromFile() error: "+e);
			e.printStackTrace();	
		}
		return ht;
	}
	
	
	
	/**
	 * Returns the absolute paths of the subdirectories directly under the given directory, leaving
	 * out the one named validationDirectory. The parameter hides the static baseDir.
	 */
	public Vector<String> getTrainingBucketDirectories(String baseDir){
		Vector<String> v = new Vector<String>();
		try{
			File dir = new File(baseDir);
			// listFiles returns null for a missing directory; the loop then throws, and the catch
			// returns an empty vector.
			File[] fs = dir.listFiles();
			int counter = 0;
			for(File f: fs){
				if(f.isDirectory()){
					if(!f.getName().equals(validationDirectory)){
						v.add(f.getAbsolutePath());
					}
					counter++;
				}
			}
			
		}catch(Exception e){
			System.out.println(getClass().getName()+".getTrainingBucketDirectories() error: "+e);
			e.printStackTrace();	
		}
		return v;
	}
	
	//read labels  and number pairs
	public Hashtable<String,String> getNumberOracle(String filename){
		// The file lists a name and a number per line, separated by a tab; the map is inverted to
		// number → name so predicted label numbers can be looked up, e.g. "person\t3" maps "3" to
		// "person". Lines without exactly two tab-separated fields are skipped, and a repeated
		// number keeps the last name. On a read error, the entries loaded so far are returned.
		Hashtable<String,String> ht = new Hashtable<String,String>(); 
		try{
			FileReader fr = new FileReader(filename);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line = null;
			while((line = lnr.readLine())!=null){
				line = line.trim();
				if(line.length()>0){
					String[] lineInOracle = line.split("\t");
					if(lineInOracle.length==2){
						ht.put(lineInOracle[1].trim(), lineInOracle[0].trim());
					}
				}
			}
			lnr.close();
			fr.close();
		}catch(Exception e){
			System.out.println(getClass().getName()+".getNumberOracle() error: "+e);
			e.printStackTrace();	
		}
		return ht;
	}
	
}
