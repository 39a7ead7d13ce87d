package edu.cmu.casos.ora.gui.reports;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.allcolor.yahp.cl.converter.CHtmlToPdfFlyingSaucerTransformer;
import org.allcolor.yahp.converter.CYaHPConverter;
import org.allcolor.yahp.converter.IHtmlToPdfTransformer;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Converts HTML files to PDF with YaHP. When there are several files, each is converted to a
 * temporary PDF and the results are merged in the given order.
 */
public class PDFReportFormatter {

    // One converter instance shared by all converter calls
    //
    private static CYaHPConverter converter = new CYaHPConverter(false);

    /**
     * The report takes the first file's name with a .pdf extension. No input does nothing, and any
     * exception is swallowed, so no error reaches the caller.
     */
    public static void fromFilenames(String... filenames) {
        if (filenames.length == 0) return;

        try {
            // This log4j level is global, so it silences the Flying Saucer transformer everywhere
            // in the JVM.
            Logger.getLogger(CHtmlToPdfFlyingSaucerTransformer.class).setLevel(Level.OFF);
            String firstFilename = filenames[0];
            String reportFilename = FileUtils.getPathNoExtension(firstFilename) + ".pdf";

            // if only 1 file in list, convert it directly into the report file instead of using a temporary file
            if (filenames.length == 1) {
                convertHtml(firstFilename, new File(reportFilename));
            } else if (filenames.length > 1) {
                List<File> files = new ArrayList<File>();
                for (int i = 0; i < filenames.length; i++) {
                    File tempFile = File.createTempFile("ora-html-to-pdf-converter", ".pdf");
                    // Temporary files are removed only when the JVM exits.
                    tempFile.deleteOnExit();

                    convertHtml(filenames[i], tempFile);
                    files.add(tempFile);
                }

                combinePDFs(files, reportFilename);
            }
        } catch (Exception e) {
            // Ignore the exception.
        }
    }

    public static void combinePDFs(List<File> filenames, String outputFilename) {
        List<InputStream> streams = new ArrayList<InputStream>();
        try {
            for (File filename : filenames) {
                streams.add(new FileInputStream(filename));
            }

            doMerge(streams, new FileOutputStream(new File(outputFilename)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to actually perform the merge of the streams
     * 
     * @param sourceFiles
     *            The source files to merge
     * @param outputStream
     *            The stream to write output to
     * @throws IOException
     *             If there is an error doing IO
     * @throws DocumentException
     *             If there is an error handling the PDF document
     */
    public static void doMerge(List<InputStream> sourceFiles, OutputStream outputStream) throws IOException, DocumentException {

        // Object creation
        Document document = new Document();
        PdfCopy copy = new PdfCopy(document, outputStream);

        // Open document
        document.open();

        // Loop through all inputs and add them
        for (int i = 0; i < sourceFiles.size(); i++) {

            // Add the input
            PdfReader reader = new PdfReader(sourceFiles.get(i));
            int n = reader.getNumberOfPages();
            // PdfReader pages are 1-based, so the pre-increment imports pages 1 to n.
            for (int page = 0; page < n;) {
                copy.addPage(copy.getImportedPage(reader, ++page));
            }
            // Releases the reader's data once its pages are copied, so memory does not grow with
            // the number of inputs.
            copy.freeReader(reader);
        }

        // Close the document
        document.close();
    }

    public static void convertHtml(String filename, File outputFile) throws Exception {
        String urlName = "file:///" + filename;

        FileOutputStream fos = new FileOutputStream(outputFile);

        @SuppressWarnings("rawtypes")
        ArrayList headers = new ArrayList();

        Map<String, String> yahpProperties = new HashMap<String, String>();
        yahpProperties.put("yahp.PDF_RENDERER_CLASS", "org.allcolor.yahp.cl.converter.CHtmlToPdfFlyingSaucerTransformer");

        URL url = new URL(urlName);

        // Renders on A3 portrait pages with no headers, using the renderer class named in
        // yahpProperties.
        converter.convertToPdf(url, IHtmlToPdfTransformer.A3P, headers, fos, yahpProperties);

        fos.flush();
        fos.close();
    }
}
