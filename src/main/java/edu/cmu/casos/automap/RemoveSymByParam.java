package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Removes symbols from each text file of a directory. With a symbol set and -inc only the given
 * symbols are removed; with -exc every symbol RemoveSym removes except the given ones. With a
 * symbol list file instead (user symbols, one per line) each listed symbol is removed.
 */
public class RemoveSymByParam {

	private static final String SYMBOLS = "~`@#$%^&*+={}[]\\|/<>";

	public static void main(String[] args) {
		// Three arguments mean a symbol list file; four mean a symbol set and a mode.
		if (args.length != 3 && args.length != 4) {
			System.out.println("usage: input_directory output_directory (symbols -inc|-exc | symbol_list_file)");
			System.exit(1);
		}
		try {
			List<String> symbols = new ArrayList<String>();
			if (args.length == 3) {
				for (String line : FileUtils.readLines(new File(args[2]), "utf-8"))
					if (line.trim().length() > 0)
						symbols.add(line.trim());
			} else {
				// Any mode without "exc" in it acts as -inc.
				boolean exc = args[3].toLowerCase().contains("exc");
				// With -exc the given symbols are kept: "#@" -exc removes every character of
				// SYMBOLS but # and @.
				for (char c : (exc ? SYMBOLS : args[2]).toCharArray())
					if (!exc || args[2].indexOf(c) < 0)
						symbols.add(String.valueOf(c));
			}
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("txt"))) {
				List<String> lines = new ArrayList<String>();
				for (String line : FileUtils.readLines(new File(args[0], name), "utf-8")) {
					// A listed symbol may be several characters long; each is removed as a literal
					// substring, in list order.
					for (String symbol : symbols)
						line = line.replace(symbol, "");
					lines.add(line);
				}
				// The output keeps the input file name; lines are joined with the system line
				// separator.
				FileUtils.writeLines(new File(args[1], name), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "RemoveSymByParam");
		}
	}
}
