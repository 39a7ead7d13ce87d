/*
 * Scans the .txt files of a directory for tokens written entirely in upper case and writes each
 * one with its count as a thesaurus CSV of likely acronyms. start runs parseDir, which cleans each
 * whitespace-separated token and counts the ones that qualify in a sorted map. It then runs
 * writeCSV, which emits one row per token. release must follow to flush and close the writer. The
 * output file is opened in the constructor, before any input is read.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class PossibleAcronyms {
    File inputDir;
    /**
     * Reader for the file being parsed; it is replaced for each file and stays null when the
     * directory holds no .txt file.
     */
    BufferedReader bR;
    BufferedWriter bW;
    /**
     * Keys are sorted in natural String order, so the CSV rows come out ordered by character code.
     */
    TreeMap<String, Integer> conceptMap;
    
    public PossibleAcronyms(String input, String output) throws IOException {
        this.inputDir = new File(input);
        this.bW = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF-8"));
        this.conceptMap = new TreeMap<String, Integer>();
    }
    
    public void start() throws FileNotFoundException, IOException {
        this.parseDir();
        this.writeCSV();
    }
    
    private void parseDir() throws IOException, FileNotFoundException {
        // Only regular files pass this filter. The .txt test below uses the lower-cased name, so
        // NOTES.TXT is included.
        File[] files = this.inputDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return  file.isFile();
            }
        });
        
        for (File f : files) {
            String fileName = f.getName().toLowerCase();
            
            if (fileName.endsWith(".txt")) {
                this.bR = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
                
                String line = null;
                while ( (line = this.bR.readLine()) != null ) {
                    StringTokenizer st = new StringTokenizer(line);
                    
                    while (st.hasMoreTokens()) {
                        String l = this.filterWord(this.clean(st.nextToken().trim()));
                        
                        if (l.isEmpty() || l.length() == 1)
                            continue;
                        
                        // A token with no letters also equals its upper-case form, so only the
                        // number test keeps digit strings such as 123 out.
                        if (l.equals(l.toUpperCase()) && !this.isANumber(l)) {
                            if (this.conceptMap.containsKey(l)) {
                                this.conceptMap.put(l, this.conceptMap.get(l) + 1);
                            }
                            else {
                                this.conceptMap.put(l, 1);
                            }
                        }
                    }
                }
                
                this.bR.close();
            }
        }
    }
    
    private boolean isANumber(String value) {
        NumberFormat nf = NumberFormat.getInstance();
        Number number = null;
        
        try {
            // parse reads only a leading number and ignores the rest, so 4X4 and 2B count as
            // numbers and are dropped, while F16 fails at its first character and is kept. The
            // format follows the default locale.
            number = nf.parse(value);
        }
        catch (ParseException e) {
            return false;
        }

        return !number.toString().equals("NaN");
    }
    
    private String clean(String word) {
        StringBuffer strBuf = new StringBuffer();
        
        for (int i = 0; i < word.length(); i++) {
            if (Vars.tokenizer.indexOf(word.charAt(i)) == -1)
                strBuf.append(word.charAt(i));
        }
        
        return strBuf.toString();
    }
    
    // Remove '=' characters and hyphens that are not placed between two
    // letters or digits.
    private String filterWord(String word) {
        // Example: in A--B the first hyphen is removed because its neighbour is a hyphen, and the
        // second stays between A and B, giving A-B. A leading hyphen followed by a letter or
        // digit, as in -AB, also stays.
        StringBuffer strBuf = new StringBuffer(word);
        for (int i = 0; i < strBuf.length(); i++) {
            char c = strBuf.charAt(i);
            if (c == '=') {
                strBuf.deleteCharAt(i);
                i--;
            }
            else if (c == '-') {
                if (i == 0) {
                    if (i + 1 >= strBuf.length()) {
                        strBuf.deleteCharAt(i);
                        i--;
                    }
                    else if (!Character.isLetterOrDigit(strBuf.charAt(i + 1))) {
                        strBuf.deleteCharAt(i);
                        i--;
                    }
                }
                else if (i == strBuf.length() - 1) {
                    // No step back is needed because the deleted hyphen was the last character, so
                    // the loop ends next.
                    strBuf.deleteCharAt(i);
                }
                else {
                    char before = strBuf.charAt(i - 1);
                    char after = strBuf.charAt(i + 1);
                    
                    if (!Character.isLetterOrDigit(before) || !Character.isLetterOrDigit(after)) {
                        strBuf.deleteCharAt(i);
                        i--;
                    }
                }
            }
        }
        return strBuf.toString();
    }
    
    private void writeCSV() throws IOException {
        this.bW.write("conceptFrom,conceptTo,metaOntology,metaName,frequency");
        this.bW.newLine();
        
        // Cells are joined with plain commas and no quoting, and columns 2 and 3 stay empty, so
        // NATO seen four times gives NATO,NATO,,,4.
        for (String s : this.conceptMap.keySet()) {
            String[] line = new String[5];
            
            line[0] = s;
            line[1] = s;
            line[4] = this.conceptMap.get(s) + "";
            
            for (int i = 0; i < line.length; i++) {
                if (line[i] == null) line[i] = "";
                this.bW.write(line[i]);
                if (i + 1 < line.length) this.bW.write(",");
            }
            
            this.bW.newLine();
        }
        
    }
    
    /**
     * The writer is closed first, so the CSV is flushed even when bR is null and its close throws;
     * that exception is caught here.
     */
    public void release() {
        try {
            this.bW.close();
            this.bR.close();
        }
        catch (Exception e) {
            System.err.println("Error closing streams");
        }
    }
    
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("usage: PossibleAcronyms [inputDirectory] [outputcsv]");
            System.exit(1);
        }
        else {
            PossibleAcronyms accs = null;
            
            try {
                accs = new PossibleAcronyms(args[0], args[1]);
                accs.start();
                accs.release();
            }
            catch (Exception e) {
                System.err.println(e.getMessage());
                e.printStackTrace();
                if (accs != null)
                    accs.release();
            }
        }
    }
}
