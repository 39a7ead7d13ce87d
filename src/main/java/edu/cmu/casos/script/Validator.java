package edu.cmu.casos.script;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Checks a script before it runs: that it parses, and that the files and directories its steps
 * read (attributes textDirectory, input..., ...Location) exist. Prints each problem; exits with
 * status 1 if there is any.
 */
public class Validator {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("usage: script_file");
			System.exit(1);
		}
		int problems = 0;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External DTDs are not loaded, so a DOCTYPE line needs no reachable DTD.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = dbf.newDocumentBuilder().parse(new File(args[0]));
			NodeList elements = doc.getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++) {
				NamedNodeMap attributes = elements.item(i).getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Attr a = (Attr) attributes.item(j);
					boolean read = a.getName().equals("textDirectory") || a.getName().startsWith("input") || a.getName().endsWith("Location");
					// Empty values and values containing $ are skipped. Each missing path counts
					// as one problem.
					if (read && !a.getValue().trim().isEmpty() && !a.getValue().contains("$") && !new File(a.getValue().trim()).exists()) {
						System.out.println(elements.item(i).getNodeName() + ": " + a.getName() + " \"" + a.getValue() + "\" does not exist.");
						problems++;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("The script could not be read: " + e.getMessage());
			// A script that cannot be read counts as one problem.
			problems++;
		}
		System.out.println(problems == 0 ? "The script is valid." : problems + " problem(s) found in " + args[0]);
		// Status 1 lets a calling process stop before running the script.
		if (problems > 0)
			System.exit(1);
	}
}
