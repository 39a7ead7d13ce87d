package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Puts the rows of all .csv files of a folder into one file, under the header of the first.
 */
public class FolderToFile {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_file");
			System.exit(1);
		}
		try {
			List<String> lines = new ArrayList<String>();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("csv"))) {
				List<String[]> rows = CSVUtils.getRows(new File(args[0], name));
				// Only the first file with rows keeps its header; later files start at row 1 to
				// drop theirs. If the first file is empty, lines stays empty and the next file's
				// header is kept.
				for (int i = lines.isEmpty() ? 0 : 1; i < rows.size(); i++)
					lines.add(CSVUtils.makeRowFromArray(rows.get(i)));
			}
			// Written as UTF-8, one line per row, with the platform line separator.
			FileUtils.writeLines(new File(args[1]), "utf-8", lines);
		} catch (Exception e) {
			Debug.exceptHandler(e, "FolderToFile");
		}
	}
}
