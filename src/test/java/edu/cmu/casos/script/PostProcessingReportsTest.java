/*
 * Each test starts one report class's main in a child JVM through run() and checks the ORA script
 * text that the child printed. It also checks that the out folder is still empty afterwards.
 * Before each test, metaNetworks() writes a nets folder holding the network XML and a non-XML
 * file, and creates an empty out folder. run() allows 120 seconds, kills a child that is still
 * running and requires exit status 0.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script's report steps, started as the script engine starts them (a new JVM, as they end with System.exit), hand
 * the engine the ORA script of their report over a folder or file of meta-networks; the engine stand-in computes
 * nothing, so no report file is written.
 */
public class PostProcessingReportsTest {

	/** Three agents, a belief, and a located agent. */
	static final String NET = "<DynamicMetaNetwork id=\"net\"><MetaNetwork id=\"net\"><nodes>"
			+ "<nodeset id=\"agent\" type=\"Agent\"><node id=\"alice\"/><node id=\"bob\"/><node id=\"carol\"/></nodeset>"
			+ "<nodeset id=\"belief\" type=\"Belief\"><node id=\"peace\"/></nodeset>"
			+ "<nodeset id=\"location\" type=\"Location\"><propertyIdentities><propertyIdentity id=\"latitude\" type=\"number\" singleValued=\"true\"/>"
			+ "<propertyIdentity id=\"longitude\" type=\"number\" singleValued=\"true\"/></propertyIdentities>"
			+ "<node id=\"pittsburgh\"><property id=\"latitude\" value=\"40.44\"/><property id=\"longitude\" value=\"-79.99\"/></node></nodeset>"
			+ "</nodes><networks>"
			+ "<network id=\"agent x agent\" source=\"agent\" sourceType=\"Agent\" target=\"agent\" targetType=\"Agent\">"
			+ "<link source=\"alice\" target=\"bob\" value=\"1\"/><link source=\"bob\" target=\"carol\" value=\"1\"/></network>"
			+ "<network id=\"agent x belief\" source=\"agent\" sourceType=\"Agent\" target=\"belief\" targetType=\"Belief\"><link source=\"alice\" target=\"peace\" value=\"1\"/></network>"
			+ "<network id=\"agent x location\" source=\"agent\" sourceType=\"Agent\" target=\"location\" targetType=\"Location\"><link source=\"alice\" target=\"pittsburgh\" value=\"1\"/></network>"
			+ "</networks></MetaNetwork></DynamicMetaNetwork>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File nets, net, out;

	@Before
	public void metaNetworks() throws Exception {
		nets = folder.newFolder("nets");
		net = new File(nets, "net.xml");
		Files.write(net.toPath(), NET.getBytes(StandardCharsets.UTF_8));
		// This file sits beside net.xml so the folder test can show that only .xml files are
		// picked up.
		Files.write(new File(nets, "notes.txt").toPath(), "not a network".getBytes(StandardCharsets.UTF_8));
		out = folder.newFolder("out");
	}

	@Test
	public void immediateImpactOverAFolder() throws Exception {
		File nodes = new File(folder.getRoot(), "nodes.txt");
		// One line naming the node carol and the agent nodeset.
		Files.write(nodes.toPath(), "carol,agent\n".getBytes(StandardCharsets.UTF_8));
		String script = run(ImmediateImpactReport.class, nets.getPath(), out + "/impact", nodes.getPath(), "csv");
		// The folder path is written with a trailing slash inside the script.
		assertTrue(script, script.contains("<metaMatrixDirectory name=\"" + nets.getPath() + "/\" />"));
		assertTrue(script, script.contains("<report id=\"immediateImpact\">"));
		assertTrue(script, script.contains("<filename>" + out + "/impact</filename>"));
		// The lowercase argument "csv" comes out as an upper-case CSV format element. The exact
		// spacing is part of what is matched.
		assertTrue(script, script.contains("<formats>\n          <format>CSV</format>\n        </formats>"));
		assertEquals(0, out.list().length);
	}

	@Test
	public void beliefPropagationRanksTheBeliefNodesetOfAFile() throws Exception {
		// The count 3 reappears as numberOfNodes, and "ppt" yields HTML followed by PPT in the
		// formats.
		String script = run(BeliefPropagationReport.class, net.getPath(), out + "/beliefs", "unused", "3", "ppt");
		assertTrue(script, script.contains("<filename>" + net.getPath() + "</filename>"));
		assertTrue(script, script.contains("<report id=\"beliefPropagation\">"));
		assertTrue(script, script.contains("<format>HTML</format>\n          <format>PPT</format>"));
		assertTrue(script, script.contains("<beliefNodeset id=\"belief\" />\n              <numberOfNodes>3</numberOfNodes>"));
		assertEquals(0, out.list().length);
	}

	@Test
	public void beliefPropagationWithABeliefFileAndNoCount() throws Exception {
		File beliefs = new File(folder.getRoot(), "beliefs.txt");
		Files.write(beliefs.toPath(), "peace\n".getBytes(StandardCharsets.UTF_8));
		// the script engine passes the literal "null" for the count it does not give
		String script = run(BeliefPropagationReport.class, net.getPath(), out + "/beliefs", beliefs.getPath(), "null", "html");
		assertTrue(script, script.contains("<report id=\"beliefPropagation\">"));
	}

	@Test
	public void overTimeKeyEntityOverTheFolderNetworks() throws Exception {
		// The output name out/run_Key_Entity is built from the prefix "run", an underscore, and
		// the report type with its space replaced by an underscore.
		String script = run(OverTimeReports.class, nets.getPath(), out.getPath(), "run", "Key Entity", "1", "1", "text");
		// only the .xml files of the folder are read
		assertTrue(script, script.contains("<metaMatrix id=\"net\">\n      <filename>" + net.getPath() + "</filename>"));
		assertTrue(script, !script.contains("notes.txt"));
		assertTrue(script, script.contains("<report id=\"keyEntity\">\n        <filename>" + out + "/run_Key_Entity</filename>"));
		assertTrue(script, script.contains("<format>TEXT</format>"));
		assertEquals(0, out.list().length);
	}

	/** Runs the main in a new JVM in the working folder; returns what it printed. */
	static String run(Class<?> main, String... args) throws Exception {
		// The four leading slots are the java executable, -cp, the classpath and the main class
		// name. The tool's own arguments follow them.
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		// The child gets the test JVM's classpath, so it loads the same classes and resources.
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = main.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Output goes to a temporary file instead of a pipe, so a child that prints a lot never
		// blocks on an unread buffer. deleteOnExit removes the file when the test JVM ends.
		File printed = File.createTempFile("printed", ".txt");
		printed.deleteOnExit();
		// Standard error is merged in, so a failing assertion shows everything the child wrote.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(printed).start();
		// waitFor with a timeout returns false while the process is still alive. The child is then
		// killed so it does not outlive the test.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail(main.getName() + " did not end");
		}
		// CRLF is turned into LF so the "\n" in the expected fragments also match output from
		// Windows.
		String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
		// The exit status is checked after the output is read, so the failure message carries that
		// output.
		assertEquals(text, 0, p.exitValue());
		return text;
	}
}
