package edu.cmu.casos.OraUI.MatrixEditor;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Parses clipboard text, with rows split on "\n" and cells on "\t", into one ArrayList per row.
 * Every row must have the same number of cells.
 */
public class ClipboardDataArray {
   ArrayList allRows = new ArrayList();
   /**
    * Stays -1 until the first row is parsed, and remains -1 for empty input.
    */
   int columnCount = -1;
   
   public class FormatException extends Exception {
      public FormatException(String text) {
    	  super(text);
      }
   }
   
   /** @return number of columns in each row */
   public int getCols() { return columnCount; }

   /** @return number of rows */
   public int getRows() { return allRows.size(); }   
   
   /** Get the data at the given row and column. */
   public Object get(int row, int col){
      // No bounds check here. An out-of-range row or column throws IndexOutOfBoundsException from
      // ArrayList.
      ArrayList thisRow = (ArrayList)allRows.get(row);
      return thisRow.get(col);
   }   

    /** Constructor that converts from the clipboard.
     * 
     * @param dataString String gotten off clipboard
     * @param type Class specifier Double/String
     * @throws edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray.FormatException Throw this if we have a convert problem
     * @throws java.lang.NumberFormatException Throw this if the data cannot be converted as expected
     */
   public ClipboardDataArray(String dataString, Class type)
         throws FormatException, NumberFormatException {
      init(dataString, type);
   }

   /** Parses the clipboard text into rows of values.
    *  
    * @param dataString String from system clipboard that needs to be converted to an ArrayList
    * @param type Class specifier Double/String
    * @throws edu.cmu.casos.OraUI.MatrixEditor.ClipboardDataArray.FormatException Throws exception when data is badly formatted
    */
   void init(String dataString, Class type) throws FormatException {
      ClipboardTokenizer rowTokens = new ClipboardTokenizer(dataString, "\n");
      int rowNum = 0;

      while (rowTokens.hasMoreTokens()) {
         // The "\n" is appended so a trailing empty cell still counts. Row "1\t" becomes "1\t\n",
         // giving the tokens "1" and "\n", which is 2 cells. Without it only "1" would be
         // returned. Double parsing ignores the newline, and String cells drop it from their last
         // cell. A blank line yields a single cell.
         String thisRowStr = rowTokens.nextToken() + "\n";
         ClipboardTokenizer colTokens =
            new ClipboardTokenizer (thisRowStr, "\t");
         ArrayList thisRowList = new ArrayList ();
         int colNum = 0;
         while (colTokens.hasMoreTokens()) {
            String dataStr = colTokens.nextToken();
         
            if (type == Double.class) {
               // Blank cells become 0. Non-numeric text throws NumberFormatException out of the
               // constructor.
               if (dataStr.trim().equals("")) {
                  dataStr = "0";
               }
            
               double data = Double.parseDouble(dataStr);
               thisRowList.add(new Double(data));
            }
            else if(type == String.class) {
               if (dataStr.endsWith("\n")) {
                  dataStr = dataStr.substring(0, dataStr.length() - 1);
               }
               thisRowList.add(dataStr);
            }
            else {
               // The type must be exactly Double.class or String.class. It is only checked per
               // cell, so empty input never reaches this throw.
               throw new InvalidParameterException("Data type should be Double or String, not " + type);
            }
         
            colNum++;   
         }
      
         allRows.add(thisRowList);
         
         // We keep track of how many columns are in each row.
         // Every line has to have the same number of columns!
         if (columnCount == -1) {
           // The first row fixes the width that every later row must match.
           columnCount = thisRowList.size ();
         }
      
         if (columnCount != thisRowList.size()) {
            throw new FormatException("Not all of the rows in the data are the same size: last row["+(rowNum-1)
                  +"] = " + (columnCount)+" this row["+rowNum+"] = "+(thisRowList.size()));
         }
         rowNum++;
      }
   }

   /** A simple tokenizer that breaks a string into substrings at a delimiter.
    *  Unlike StringTokenizer it does not skip consecutive delimiters, so an empty
    *  field between two delimiters yields an empty token.
    */
   public static class ClipboardTokenizer {
      
      /** Creates a tokenizer over the given string.
       *
       *  @param str String gotten from the system clipboard
       *  @param delimiter Delimiter for the incoming data: "\t" for columns and "\n" for rows
       */
      public ClipboardTokenizer (String str, String delimiter) {
         this.delimiter = delimiter;
         currentToken = 0;
         data = str;
         dataLength = str.length();
         delimiterLength = delimiter.length();
      }

      /** Get the next token in the string.
       *
       *  @return the next sub-string.  return empty string if there was nothing between
       *  two delimiters.
       */
      public String nextToken() {
        if(!hasMoreTokens()) {
           throw new NoSuchElementException();
        }
        
        String nextToken;
        
        int startIndex = currentToken;
        // Splitting "a\t\tb" on tab returns "a", then "" (the delimiter sits at the start), then
        // "b".
        int endIndex   = data.indexOf(delimiter, currentToken);
        if(endIndex < 0) {
           endIndex = data.length();
        }
        
        try {
           nextToken = data.substring(startIndex, endIndex);
        } catch (StringIndexOutOfBoundsException ex) {
           throw new NoSuchElementException();
        }
        
        // increment the counter.  The number we increment is the
        // delimiterLength (size of the tab/cr) plus the length of the
        // token that we just parsed.
        currentToken += delimiterLength + (nextToken.length());
        
        return nextToken;
      }
   
      /** See if there's more data to parse.
       *
       *  @return true if we're not at the end of the data, false otherwise
       *
       *  @see java.util.StringTokenizer#hasMoreTokens */
      public boolean hasMoreTokens() {
         // Input that ends in a delimiter gives no trailing empty token: "a\n" yields only "a".
         // This is why a final newline on the clipboard adds no extra row.
         if(currentToken >= dataLength) {
            return false;
         } else {
            String leftOver = data.substring(currentToken, dataLength);
            int leftOverLen = leftOver.length();
            if(leftOverLen == 0) {
               return false;
            } else {
               return true;
            }
         }
      }
      
      private String delimiter;
      private int    currentToken;  // points to the beginning of the next token
      private int    dataLength;
      private int    delimiterLength;
      private String data;
}

}
