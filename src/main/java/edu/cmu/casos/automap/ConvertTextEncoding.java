package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Replaces typographic unicode characters (non-breaking space, dashes, curly
 * quotes, ellipsis) with ASCII equivalents and, for single files, some control
 * characters with spaces. The UTF-8 character set is used to write decoded
 * characters to a .txt file.
 * 
 */
public class ConvertTextEncoding {
	public ConvertTextEncoding() {
	}
	
	/**
	 * Converts a single .txt file or the .txt files of a directory to an output
	 * directory, either with one call per file or one call for the whole directory.
	 * Example arguments: input/directory output/directory UTF-8 perFile
	 * 
	 * @param args input parameters as described above
	 */
	public static void main(String[] args) {
		// Checks for valid input arguments.
		if (args.length != 3 && args.length != 4) {
			System.out.println
			("usage: [input] [outputDirectory] [encoding] optional[perDirectory|perFile] ");
			System.exit(1);
		} 
		else {
			ConvertTextEncoding convertText = new ConvertTextEncoding();
			String input = args[0];
			String output = args[1];
			
			// The separator is appended here so output + file name forms a path. convertText
			// appends it again if it is missing.
			if (!output.endsWith(File.separator))
				output = output + File.separator;
			
			String encoding = args[2];
			String perConvert = "perFile"; // Default
			
			if (args.length == 4)
				perConvert = args[3];
			
			// Specifies methodology of process: per directory of .txt files or per
			// file.
			if (perConvert.equalsIgnoreCase("perFile")) {
				// Checks file type of the input file to ensure accurate input content.
				File inputFile = new File(input);
				if (inputFile.isDirectory()) {
					FileExtensionFilter extensionFilter = null;
					extensionFilter = new FileExtensionFilter("txt");
					// Converts each .txt file with a separate call.
					if (!input.endsWith(File.separator))
						input = input + File.separator;
					// Each file name is joined to the input directory, so the directory needs its
					// trailing separator before the loop.
					String[] fileList = Utils.getFileList(input, extensionFilter);
					for (int i = 0; i < fileList.length; i++) {
						File f = new File(input + fileList[i]);
						convertText.convertText(f.getAbsolutePath(), output, encoding);
					}
					return;
				}
				convertText.convertText(input, output, encoding);
			}
			// Converts the whole input (file or directory) in a single call.
			if (!perConvert.equalsIgnoreCase("perFile"))
				convertText.convertText(input, output, encoding);
		}
	}
	
	/**
	 * Reads the input file, or the .txt files of the input directory, in the given
	 * encoding and writes them as UTF-8 with typographic characters replaced.
	 * 
	 * @param input input file or directory
	 * @param output output directory
	 * @param encoding character encoding of the input
	 */
	public void convertText(String input, String output, String encoding) {
		BufferedReader read;
		BufferedWriter write;
		File inFile;
		
		if (!output.endsWith(File.separator))
			output = output + File.separator;
		
		File f = new File(input);
		// Interpreting input parameter as a single file and not directory.
		if (!f.isDirectory()) {
			try {
				// In case of US_ASCII, UTF-8 will be used in its place (ASCII is a
				// subset of UTF-8).
				if (encoding.equalsIgnoreCase("US-ASCII"))
					encoding = "utf-8";
				inFile = new File(input);
				// Reading in file and opening destination stream.
				read = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), encoding));
				write = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output + inFile.getName()), "utf-8"));
				int ch;
				
				while ((ch = read.read()) != -1) {
					// Code points 25 and 27 are mapped to an apostrophe before the
					// control-character blanking, so they are not turned into spaces.
					if (ch == 27 || ch == 25)
						ch = '\'';
					// Other control characters become spaces, while tab (9), newline (10), form
					// feed (12) and carriage return (13) pass through unchanged.
					if ((ch >= 1 && ch <= 6) || (ch >= 14 && ch <= 24) || ch == 8 || ch == 11)
						ch = ' ';
					switch (ch) {
					case '\'':
						write.write('\'');
						break;
					case '\u00A0':
						write.write(' ');
						break;
					// The en dash is mapped only for single files; the directory branch leaves it
					// as it is.
					case '\u2013':
						write.write('-');
						break;
					case '\u2018':
					case '\u2019':
						write.write('\'');
						break;
					case '\u201C':
					case '\u201D':
						write.write('\"');
						break;
					case '\u2026':
						// The ellipsis expands from one character to five, ". . .", so the output
						// can be longer than the input.
						write.write(". . .");
						break;
					default:
						write.write(ch);
					}
				}
				read.close();
				write.close();
			}
			catch (Exception e) {
				Debug.exceptHandler(e, "ConvertTextEncoding");
			}
		}
		else {
			// Converting a single directory.
			try {
				String[] fileList = null;
				FileExtensionFilter extensionFilter = null;
				// Lists the .txt files in the input directory.
				extensionFilter = new FileExtensionFilter("txt");
				fileList = Utils.getFileList(input, extensionFilter);
				if (!input.endsWith(File.separator))
					input = input + File.separator;
				if (!output.endsWith(File.separator))
					output = output + File.separator;
				for (int i = 0; i < fileList.length; i++) {
					// In case of US_ASCII, UTF-8 will be used in its place (ASCII is a
					// subset of UTF-8).
					if (encoding.equalsIgnoreCase("US-ASCII"))
						encoding = "utf-8";
					read = new BufferedReader(new InputStreamReader(new FileInputStream(input + fileList[i]), encoding));
					write = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output + fileList[i]), "utf-8"));
					int ch;
					while ((ch = read.read()) != -1) {
						// The directory branch does no control-character or en-dash mapping,
						// unlike the single-file branch.
						switch (ch) {
						case '\u00A0':
							write.write(' ');
							break;
						case '\u2018':
						case '\u2019':
							write.write('\'');
							break;
						case '\u201C':
						case '\u201D':
							write.write('\"');
							break;
						case '\u2026':
							write.write(". . .");
							break;
						default:
							write.write(ch);
						}
					}
					read.close();
					write.close();
				}
			}
			catch (Exception e) {
				Debug.exceptHandler(e, "ConvertTextEncoding");
			}
		}
	}
}
