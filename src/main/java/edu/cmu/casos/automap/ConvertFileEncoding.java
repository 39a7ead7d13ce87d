package edu.cmu.casos.automap;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

/**
 * Rewrites one file from the given character set (or the one CharsetToolkit finds, for a name
 * that is no character set, such as "Let AutoMap Detect") as UTF-8; input and output may be
 * the same file.
 */
public class ConvertFileEncoding {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_file output_file encoding");
			System.exit(1);
		}
		try {
			// The whole file is in memory before anything is written, which lets input and output
			// be the same file.
			byte[] bytes = FileUtils.readFileToByteArray(new File(args[0]));
			String encoding;
			try {
				// Unknown and malformed names both throw subclasses of IllegalArgumentException,
				// so either falls back to detection.
				encoding = Charset.forName(args[2]).name();
			} catch (IllegalArgumentException notACharset) {
				encoding = CharsetToolkit.detect(bytes);
			}
			FileUtils.writeStringToFile(new File(args[1]), new String(bytes, encoding), "utf-8");
		} catch (Exception e) {
			Debug.exceptHandler(e, "ConvertFileEncoding");
		}
	}
}
