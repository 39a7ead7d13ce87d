/*
 * Runs two text-processing programs through Tools.run, with input and output folders made under a
 * JUnit TemporaryFolder, and checks what they write. The first test gives a rule-extraction
 * program a short text. It then gives a relations exporter a tagged sentence and a word-to-cluster
 * CSV, capturing System.out to read the exporter's CSV rows. The second test builds a jar with no
 * classes whose manifest starts NoisyParser, hands it to the parse-tree program as its parser, and
 * captures System.err to check that the parser's last warning comes through.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Parse sentences: split and keep definitions; relations between tagged entities. */
public class ParseSentencesTest {
	/**
	 * The rule makes a fresh root for each test, so both tests can make folders named in and out
	 * without clashing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsRulesAndRelations() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// Of these sentences, only the quoted term followed by "means" is expected back, under a
		// header line.
		Tools.write(in, "r.txt", "Intro text here. The word \"contract\" means an agreement.\nNothing else.\n");
		Tools.run("edu.cmu.casos.automap.rule_extraction_class", in.getPath(), out.getPath());
		// Deletes any mid.txt left in the working directory, so none remains after the test.
		new File("mid.txt").delete();
		// Trimming and dropping carriage returns make the check independent of line-ending style
		// and of a trailing newline.
		assertEquals("Rule Sentence Extracted: \nThe word \"contract\" means an agreement.", Tools.read(out, "r.txt").trim().replace("\r", ""));

		File rel = tmp.newFolder("rel"), nets = tmp.newFolder("nets");
		File clusters = Tools.write(tmp.newFolder("c"), "clusters.csv", "word,cluster\nmet,meeting\n");
		// Each line holds one token with tab-separated columns: the word, its tag, its chunk tag
		// and, for the two names only, a fourth entity column. The blank line ends the sentence.
		Tools.write(rel, "s.txt", "John\tNNP\tB-NP\tS-PER\nmet\tVBD\tB-VP\nwith\tIN\tB-PP\nMary\tNNP\tB-NP\tS-PER\n\n");
		PrintStream stdout = System.out;
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		// The exporter's CSV rows go to standard out, so the stream is swapped for an
		// auto-flushing UTF-8 buffer.
		System.setOut(new PrintStream(csv, true, "UTF-8"));
		try {
			Tools.run("edu.cmu.casos.automap.reltypes.utils.RelationsExporter", "1", clusters.getPath(), rel.getPath(), nets.getPath(), "all");
		} finally {
			// Restoring the stream in finally keeps later output out of the buffer even if the run
			// throws.
			System.setOut(stdout);
		}
		// The expected row starts with the cluster "meeting", which clusters.csv gives for "met".
		// Then come the verb, the preposition and "1", and then each tagged name twice followed by
		// its type PER.
		assertTrue(csv.toString("UTF-8").contains("\"meeting\",\"met\",\"with\",\"1\",\"John\",\"John\",\"PER\",\"Mary\",\"Mary\",\"PER\""));
		assertTrue(Tools.read(nets, "networks.xml").contains("<link source=\"John\" target=\"Mary\">"));
	}

	/**
	 * The timeout turns a run that never returns into a failure instead of a hang.
	 */
	@Test(timeout = 60000)
	public void parseTreeRunEndsWhenTheParserWritesManyWarnings() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out"), jar = new File(tmp.getRoot(), "parser.jar");
		Tools.write(in, "a.txt", "John met Mary.\n");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, NoisyParser.class.getName());
		// Class-Path points back at the location of the compiled test classes, so an otherwise
		// empty jar can still load NoisyParser as its main class.
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, NoisyParser.class.getProtectionDomain().getCodeSource().getLocation().toString());
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		PrintStream stderr = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true, "UTF-8"));
		try {
			Tools.run("edu.cmu.casos.automap.createParseTree", jar.getPath(), "grammar", in.getPath(), out.getPath());
		} finally {
			System.setErr(stderr);
		}
		// "warning 9999" is the last of the 10000 lines, so finding it shows the error output was
		// passed on to the end.
		assertTrue(errors.toString("UTF-8").contains("warning 9999"));
	}

	/** A parser that fails after many warnings. */
	public static class NoisyParser {
		/**
		 * Prints 10000 lines to standard error and then exits with status 1, so whatever runs it
		 * sees a failed parser.
		 */
		public static void main(String[] args) {
			for (int i = 0; i < 10000; i++)
				System.err.println("warning " + i);
			System.exit(1);
		}
	}
}
