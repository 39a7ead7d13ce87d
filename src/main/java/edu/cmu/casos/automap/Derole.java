package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Takes role words (first field of each line of the roles file, e.g. "president") off the front
 * or back of the conceptTo names of a thesaurus, e.g. president_john_smith becomes john_smith,
 * and writes each role found as a "concept,role" row of the attributes file.
 */
public class Derole {

	public static void main(String[] args) {
		if (args.length != 4) {
			System.out.println("usage: input_thesaurus output_thesaurus output_attributes_file roles_file");
			System.exit(1);
		}
		try {
			List<Pattern> roles = new ArrayList<Pattern>();
			for (String role : Delete.readList(args[3]))
				roles.add(Pattern.compile("(?i)^(" + words(role) + ")[_ ]+(.+)$|^(.+?)[_ ]+(" + words(role) + ")$"));
			List<String[]> rows = CSVUtils.getRows(args[0]);
			List<String> out = new ArrayList<String>(), attributes = new ArrayList<String>();
			attributes.add("concept,role");
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				// Each role sees the name as earlier roles left it: with roles former then
				// president, former_president_john_smith becomes john_smith, but in the other
				// order only former comes off.
				for (Pattern role : roles) {
					Matcher m = i < c[3] ? null : role.matcher(CSVUtils.cell(row, c[1]));
					if (m != null && m.matches()) {
						row[c[1]] = m.group(2) != null ? m.group(2) : m.group(3);
						// row[c[1]] is already stripped, so the attribute row names the concept
						// without its role.
						attributes.add(CSVUtils.makeRowFromArray(new String[] { row[c[1]], m.group(1) != null ? m.group(1) : m.group(4) }));
					}
				}
				out.add(CSVUtils.makeRowFromArray(row));
			}
			FileUtils.writeLines(new File(args[1]), "utf-8", out);
			FileUtils.writeLines(new File(args[2]), "utf-8", attributes);
		} catch (Exception e) {
			Debug.exceptHandler(e, "Derole");
		}
	}

	/** A pattern of the words of a phrase, joined by underscores or spaces. */
	static String words(String phrase) {
		// Words are quoted so punctuation in a role is literal, and vice president also matches
		// vice_president.
		StringBuilder sb = new StringBuilder();
		for (String word : phrase.trim().split("[_\\s]+"))
			sb.append(sb.length() == 0 ? "" : "[_ ]+").append(Pattern.quote(word));
		return sb.toString();
	}
}
