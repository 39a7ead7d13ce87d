package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Merges NamedEntities CSV files on concept, adding frequencies and counting texts per concept.
 */
public class UnionNamedEntities {

  public static void main(String[] args) {

    if( (args.length) != 2) {

      System.out.println("usage: input_directory output_adress");
      System.exit(1);

    }

    String inFolder = args[0]; // folder containing the input files
    String outFolder = args[1]; // folder for the output file

    FileOutputStream out = null;
    
    String[] inputCSVFiles = null;
    
    HashMap<String, NamedRow> masterMap = new HashMap<String, NamedRow>();
    LinkedList<NamedRow> netMap = new LinkedList<NamedRow>();
    
    NamedRow entityRow = null;
    
    int freq = 0;
    
    // for relative frequency
    double sumOfAllConcepts = 0.0;
    double maxConceptCount = 0.0;
    double tmpDivisor;
    
    try {

      inputCSVFiles = Utils.getFileList(inFolder, new FileExtensionFilter("csv"));
      
      if (!inFolder.endsWith(File.separator)) {
        inFolder += File.separator;
      }
      if (!outFolder.endsWith(File.separator)) {
        outFolder += File.separator;
      }
      
      /* Merge the named entities of all input files */
      for(int file = 0; file < inputCSVFiles.length; file++) {
    	ArrayList<String[]> data = CSVUtils.getRows(inFolder + inputCSVFiles[file]);  
    	if ( data.isEmpty() ){
    		System.out.println("Warning: Could not open file " + inputCSVFiles[file] + " for reading.");
    		continue;
        }
    	  
        // check for column headers
        String firstLine = CSVUtils.makeHeaderRow(data.get(0));
       
        // Only the exact header "concept,frequency,number_of_texts" is accepted; other files are
        // skipped.
        if (firstLine == null || !firstLine.equals("concept,frequency,number_of_texts")) {
          
          System.out.println("Warning: "+ inFolder + inputCSVFiles[file] + " is not a NamedEntities output file.");
          continue;
        }
        
        // read values
        for(int i = 1; i < data.size(); i++){
        	ArrayList<String> nextLine = CSVUtils.getColumns(data.get(i));
        	// Rows without exactly three columns, or with non-numeric counts, are dropped
        	// silently.
        	if (nextLine.size() != 3) {
        		continue;
        	}
        	entityRow = null;
        	
        	try {
        		int tfreq = Integer.parseInt(nextLine.get(1));
        		int ndocs = Integer.parseInt(nextLine.get(2));
        		entityRow = new NamedRow(nextLine.get(0), tfreq, ndocs);
        	} catch (NumberFormatException ex) {
        		continue;
        	}
        	if (entityRow == null) continue;
        
	        //see if we can find this entity in our current network, else add it:
	        freq = 0;
	        
	        // Linear search using NamedRow.equals, which compares the concept only; each lookup
	        // scans the whole list.
	        int index = netMap.indexOf(entityRow);
	        
	        if (index != -1) {
	          NamedRow tmp = netMap.get(index);           
	          tmp.setFrequency(tmp.getFrequency() + entityRow.getFrequency());
	          freq = tmp.getFrequency();
	          // Adds the incoming row's number_of_texts to the concept's running count.
	          tmp.addNumTexts(entityRow.getNumTextsConceptAppearsIn());
	          
	        } else {
	          freq = entityRow.getFrequency();
	          netMap.add(entityRow);
	        }
	        
	        // Adds the incoming frequency only, so the sum is the total over every accepted row.
	        sumOfAllConcepts += entityRow.getFrequency();
	        if (freq > maxConceptCount) {
	          maxConceptCount = freq;
	        }       
        }
        
      } // end for
      
    // write one row per named entity
    // concept,frequency,relative_frequency,relative_percentage,number_of_texts
    out = new FileOutputStream(outFolder + "union.csv");
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
    bw.write("concept,frequency,relative_frequency,relative_percentage,number_of_texts");
    bw.newLine();

    ListIterator<NamedRow> iter = netMap.listIterator();
    NamedRow entity = null;
    
    while(iter.hasNext()) {
    	
	entity = iter.next();
          // frequency ratio:
        tmpDivisor = entity.getFrequency()/maxConceptCount;
        double relf = tmpDivisor;
        tmpDivisor = entity.getFrequency()/sumOfAllConcepts;
        double densperc = tmpDivisor;
        
        String[] nextLine = new String[5];
        nextLine[0] = entity.getConcept();
        nextLine[1] = entity.getFrequency() + "";
        // Locale.US makes '.' the decimal separator, so the value never introduces a comma into
        // the CSV row.
        nextLine[2] = String.format(Locale.US, "%.4f",relf);
        nextLine[3] = String.format(Locale.US, "%.4f",densperc);
        nextLine[4] = entity.getNumTextsConceptAppearsIn()+"";

        bw.write(CSVUtils.makeRowFromArray(nextLine));
        bw.newLine();
      }
      bw.close();
    } catch(Exception e) {
      System.out.println("EXCEPTION " + e);
      e.printStackTrace();
      System.exit(1);
     }
  }//end main
  
  
  /**
   * Rows are equal when their concept strings are equal; frequency and text count are ignored.
   * hashCode is not overridden, so this is only usable in list-based lookups.
   */
  private static class NamedRow{
	  
	  private String concept; //concept, which is a named entity
	  private int frequency; //frequency of the concept
	  private int numberOfTexts; //number of texts the concept appears in
	  
	  
	  public NamedRow(){
		  this("", 0, 0);
	  }
	  
	  /*
	   * Constructor, which takes three arguments
	   * 
	   * String (concept),
	   * int (concept frequency)
	   * int (number of texts concept appears in)
	   */
	  public NamedRow(String c, int f, int num){
		  concept = c;
		  frequency = f;
		  numberOfTexts = num;
	  }
	  
	  public int getFrequency(){
		  return frequency;
	  }
	  
	  public String getConcept(){
		  return concept;
	  }
	  
	  public int getNumTextsConceptAppearsIn(){
		  return numberOfTexts;
	  }
	  
	  public void setFrequency(int f){
		  frequency = f;
	  }
	  
	  public void setConcept( String c ){
		  concept = c;
	  }
	  
	  /**
	   * Adds the given number of texts; a negative count adds nothing.
	   */
	  public void addNumTexts(int count){
		  if (count > 0) {
			  numberOfTexts += count;
		  }
	  }
	  
	  @Override
	  public boolean equals( Object o ){
		  if( o instanceof NamedRow ){
			  return this.equals( (NamedRow)o );
		  }
		  else
			  return false;
	  }
	  
	  public boolean equals( NamedRow o ){
		  return this.concept.equals( o.concept );
	  }
	  
  } //end class NamedRow

}//end class UnionNamedEntities
