package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

// Tags the .txt files of a directory with parts of speech and saves the result either as tagged text
// or as a concept,pos .csv file.
public class PosTagger {
    public static void main(String[] args) {
        String outputDir;
        String inputDir, posFileDir; // posFileDir is the directory that contains the POS tagger data files
        String outputFormat, posType;

        if (args.length != 5) {
            System.out.println("usage: [input_directory] [output_directory] [POS_directory] [posType aggregate|ptb] [saveOutputAst csv|txt] ");
            System.exit(1);
        }
        
        inputDir = args[0]; // directory containing .txt files
        outputDir = args[1];
        posFileDir = args[2];
        posType = args[3];
        outputFormat = args[4];

        if (!outputDir.endsWith(File.separator))
            outputDir = outputDir + File.separator;

        File outDir = new File(outputDir);
        outDir.mkdirs();

        BufferedReader inputReader = null; // input stream
        BufferedWriter output = null; // output stream

        int aggregate = 0; // 1 requests aggregate POS tags, 0 the ptb tags

        if (posType.equalsIgnoreCase("aggregate"))
            aggregate = 1;

        PosTextDataTokenizer tokenizer = new PosTextDataTokenizer(posFileDir);
        
        String[] fileList;

        fileList = Utils.getFileList(inputDir, new FileExtensionFilter("txt"));
     
        try {
            for (int i = 0; i < fileList.length; i++) {
                
                if (!inputDir.endsWith(File.separator))
                    inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(inputDir + File.separator + fileList[i]), java.nio.charset.StandardCharsets.UTF_8 ));
                else
                    inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(inputDir + fileList[i]), java.nio.charset.StandardCharsets.UTF_8 ));
                output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputDir + fileList[i].substring(0, fileList[i].lastIndexOf(".")) + "." + outputFormat), java.nio.charset.StandardCharsets.UTF_8));

                StringBuffer strBuffer = new StringBuffer();
                String line;
                while ( (line = inputReader.readLine()) != null ) {
                    line += '\n';
                    // this step filters out illegal characters
                    char[] lineBuf = new char[line.length()];
                    int j = 0;
                    
                    for (int k = 0; k < line.length(); k++) {
                        char c = line.substring(k, k + 1).toCharArray()[0];
                        if (c != '\u0000' && c != '\u00FE' && c != '\u00FF' && c != '\u00A0')
                            lineBuf[j++] = c;
                    }

                    strBuffer.append(new String(lineBuf, 0, j));
                }
                
                inputReader.close();
            
                String text = tokenizer.viterbiTagText(strBuffer.toString(), aggregate);
                
                if (outputFormat.equalsIgnoreCase("txt"))
                    output.write(text);
                else {
                    // write out in .csv format
                    output.append("concept,pos\n");

                    String[] tokens = text.split("[\\s]+");
                    for (int j = 0; j < tokens.length; j++) {
                        String[] tok = tokens[j].split("/");
                        if (tok.length == 2) {
                            // filter out punctuation and stray hyphens from the word
                            String filteredStr = filterDashes(tok[0].replaceAll("[`~\\;',/!@#%&(){}:\"<>\\\\\\+\\*\\]\\[\\=.\\?\\^\\|\\.]", ""));

                            String pos = tok[1].replaceAll("[^0-9A-Za-z/ _]", " ");

                            if (filteredStr.length() > 0 && !filteredStr.equals("xxx")) {
                                output.append(CSVUtils.makeRowFromArray(new String[] { filteredStr, pos }));
                                output.newLine();
                            }
                        }
                    }
                }
                
                output.close();                
            }
        }
        catch (Exception e) {
            Debug.exceptHandler(e, "PosTagger");
        }
    }
    
    private static String filterDashes(String str) {
        StringBuffer strBuf = new StringBuffer(str);
        for (int i = 0; i < strBuf.length(); i++) {
            if (strBuf.charAt(i) == '-') {
                if (i > 0 && i < strBuf.length() - 1) {
                    char before = strBuf.charAt(i - 1);
                    char after = strBuf.charAt(i + 1);
                    
                    if (!Character.isLetterOrDigit(before) || !Character.isLetterOrDigit(after)) {
                        strBuf.deleteCharAt(i);
                        i--;
                    }
                }
                else {
                    // remove leading and trailing hyphens
                    strBuf.deleteCharAt(i);
                    i--;
                }
            }
        }
        
        return strBuf.toString();
    }
}
