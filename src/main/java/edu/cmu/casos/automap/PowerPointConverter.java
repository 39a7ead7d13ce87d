/*
 * Extracts the text of every .ppt file in a directory with Apache POI's PowerPointExtractor. The
 * text goes to a .txt file with the same base name in the output directory, written in the
 * platform default charset. Each file has its own try block, so a failure on one is reported and
 * the loop moves on.
 */
package edu.cmu.casos.automap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.poi.hslf.extractor.PowerPointExtractor;

public class PowerPointConverter {
    public static void main(String[] args) {
        
        if (args.length != 2) {
            System.out.println("Usage: <input directory> <outputDirectory>");
            System.exit(1);
        }
        
        String inputDir = args[0], outDir = args[1];
        
        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        BufferedWriter bWriter = null;
        
        String[] fileList = null;
        
        fileList = Utils.getFileList(inputDir, new FileExtensionFilter("ppt"));

        if (!inputDir.endsWith(File.separator))
            inputDir += File.separator;
        
        // The output directory is not created here and must already exist.
        if (!outDir.endsWith(File.separator))
            outDir += File.separator;
        
        for (String fileName : fileList) {
            try {
                fileInput = new FileInputStream(inputDir + fileName);

                // The last three characters are replaced with txt, so slides.ppt becomes
                // slides.txt.
                String txtName = fileName.substring(0, fileName.length() - 3) + "txt";
                
                fileOutput = new FileOutputStream(outDir + txtName);
                bWriter = new BufferedWriter(new OutputStreamWriter(fileOutput));
                
                PowerPointExtractor ppte = new PowerPointExtractor(fileInput);
                
                bWriter.write(ppte.getText());
                
                bWriter.close();
                
                fileInput.close();
            }
            catch (Exception e) {
                Debug.exceptHandler(e, "PowerPointConverter");
            }
        }        
    }
}
