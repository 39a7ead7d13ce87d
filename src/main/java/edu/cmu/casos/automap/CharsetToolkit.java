package edu.cmu.casos.automap;

import java.io.File;

import org.apache.commons.io.FileUtils;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

/**
 * Finds the character set of each text file and converts it as ConvertTextEncoding does; with
 * perDirectory the set found for the first file is used for all.
 */
public class CharsetToolkit {

	/** The name of the character set the bytes are most likely in, UTF-8 when none fits. */
	public static String detect(byte[] bytes) {
		CharsetMatch match = new CharsetDetector().setText(bytes).detect();
		// With no match at all, UTF-8 is used.
		return match == null ? "utf-8" : match.getName();
	}

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory perFile|perDirectory");
			System.exit(1);
		}
		try {
			new File(args[1]).mkdirs();
			String encoding = null;
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("txt"))) {
				File file = new File(args[0], name);
				// Any value other than perFile detects once, on the first file, and uses that set
				// for the rest.
				if (encoding == null || args[2].equalsIgnoreCase("perFile"))
					encoding = detect(FileUtils.readFileToByteArray(file));
				new ConvertTextEncoding().convertText(file.getPath(), args[1], encoding);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "CharsetToolkit");
		}
	}
}
