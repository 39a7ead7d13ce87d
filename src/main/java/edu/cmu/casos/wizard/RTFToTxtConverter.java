package edu.cmu.casos.wizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.io.FileUtils;

/**
 * Converts the .rtf files of a directory to plain text files of the same name in the output
 * directory.
 */
public class RTFToTxtConverter {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		new File(args[1]).mkdirs();
		File[] files = new File(args[0]).listFiles();
		// listFiles gives null when the input is not a directory, and then nothing is converted.
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// The match ignores case, so .RTF files are converted too.
			if (!files[i].isFile() || !name.toLowerCase().endsWith(".rtf"))
				continue;
			try {
				RTFEditorKit kit = new RTFEditorKit();
				Document document = kit.createDefaultDocument();
				InputStream in = new FileInputStream(files[i]);
				kit.read(in, document, 0);
				in.close();
				// The last four characters, the extension, are cut: a.RTF becomes a.txt.
				FileUtils.writeStringToFile(new File(args[1], name.substring(0, name.length() - 4) + ".txt"), document.getText(0, document.getLength()), "utf-8");
			} catch (Exception e) {
				// A failing file is reported and skipped; the remaining files are still converted.
				System.out.println(Debug.exceptionMessage("RTFToTxtConverter: " + name));
				e.printStackTrace();
			}
		}
	}
}
