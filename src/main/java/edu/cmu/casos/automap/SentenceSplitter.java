/*
 * Rewrites each .txt file of the input directory under the same name in the output directory, as
 * SentParDetector's markupRawText splits it.
 */
package edu.cmu.casos.automap;

import java.io.File;

import org.apache.commons.io.FileUtils;

import spiaotools.SentParDetector;

/**
 * Splits each text file of a directory into sentences, one sentence on each line.
 */
public class SentenceSplitter {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		try {
			SentParDetector splitter = new SentParDetector();
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("txt"))) {
				// All runs of whitespace, line breaks included, become single spaces, so only the
				// splitter decides where lines break.
				String text = FileUtils.readFileToString(new File(args[0], name), "utf-8").replaceAll("\\s+", " ");
				FileUtils.writeStringToFile(new File(args[1], name), splitter.markupRawText(2, text) + "\n", "utf-8");
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "SentenceSplitter");
		}
	}
}
