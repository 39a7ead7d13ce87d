package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Keeps in each concept list of a directory only the concepts of a keep list (a list, or the
 * conceptTo column of a thesaurus), ignoring case.
 */
public class KeepConcepts {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory keep_list");
			System.exit(1);
		}
		try {
			Set<String> keep = new HashSet<String>();
			for (String word : Keep.readList(args[2]))
				keep.add(word.toLowerCase());
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("csv"))) {
				List<String[]> rows = CSVUtils.getRows(new File(args[0], name));
				int concept = rows.isEmpty() ? -1 : CSVUtils.findColumnIndex(rows.get(0), "concept");
				List<String> lines = new ArrayList<String>();
				// Row 0 is always kept as the header. A data row stays only when its concept cell,
				// lowercased, is in the keep set.
				for (int i = 0; i < rows.size(); i++)
					if (i == 0 || keep.contains(CSVUtils.cell(rows.get(i), concept).toLowerCase()))
						lines.add(CSVUtils.makeRowFromArray(rows.get(i)));
				// The output keeps the input file's name.
				FileUtils.writeLines(new File(args[1], name), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "KeepConcepts");
		}
	}
}
