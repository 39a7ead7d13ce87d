/*
 * Extracts the text of each PDF in an input directory, page by page, into a UTF-8 text file of the
 * same base name in an existing output directory.
 */
package edu.cmu.casos.automap;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Parses the text from a directory of PDFs and writes it to a directory of text
 * files with the same file name except with a .txt instead of a .pdf. 
 * 
 */
public class PdfConverter {
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("Usage: <input directory> <outputDirectory>");
			System.exit(1);
		}
		String inputDir = args[0];
		String outputDir = args[1];
		PdfReader reader = null;
		PdfTextExtractor extractor = null;
		// Names are listed before the separator is appended and are later joined onto the
		// directory path.
		String[] fileList = Utils.getFileList(inputDir, new FileExtensionFilter(
				"pdf"));
		if (!inputDir.endsWith(File.separator)) {
			inputDir += File.separator;
		}
		if (!outputDir.endsWith(File.separator)) {
			outputDir += File.separator;
		}
		// The output directory is checked but never created, so it must already exist.
		File testFile = new File(outputDir);
		if (!testFile.isDirectory()) {
			System.out.println("Output directory is not a directory or does not exist.");
			System.exit(1);
		}
		for (String pdfFile : fileList) {
			try {
				reader = new PdfReader(inputDir + pdfFile);
				extractor = new PdfTextExtractor(reader);
				// Cutting the last three characters keeps the dot: "report.pdf" becomes "report."
				// plus "txt", giving "report.txt".
				String textFile = pdfFile.substring(0, pdfFile.length() - 3)
						+ "txt";
				FileOutputStream fos = new FileOutputStream(outputDir
						+ textFile);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						fos, "utf-8"));
				boolean badPages = false;
				// Pages are numbered from 1, and the first page that fails to extract ends the
				// loop, leaving the text of earlier pages in the file.
				for (int pageNum = 1; pageNum <= reader.getNumberOfPages() && !badPages; pageNum++) {
					try {
						bw.write(extractor.getTextFromPage(pageNum));
						bw.newLine();
					} catch (Exception e) {
						System.out.println("Error: A problem occurred while reading from file \""
										+ inputDir
										+ pdfFile
										+ "\".  Output file may be corrupted or empty.");
						badPages = true;
						bw.close();
						reader.close();
					}
				}
				bw.close();
				reader.close();
			} catch (Exception e) {
				Debug.exceptHandler(e, "PdfConverter");
			}
		}

	}
}
