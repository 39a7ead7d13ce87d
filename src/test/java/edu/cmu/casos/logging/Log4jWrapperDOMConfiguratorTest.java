/*
 * Tests that configuring from a wrapper XML advances the File param's number cycle, writes the new
 * path back into the config file, and sends log output to that file.
 */
package edu.cmu.casos.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The script tools configure logging from a wrapper config whose params cycle a run number. */
public class Log4jWrapperDOMConfiguratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void configureCyclesTheLogFileAndLogsThroughIt() throws Exception {
		// The param starts at run_3.log, the cycle's endNumber, so the next value wraps to
		// startNumber 1 and logging goes to run_1.log.
		File log = new File(folder.getRoot(), "run_1.log");
		File config = folder.newFile("loggingConfigScript.xml");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE log4j:configuration SYSTEM \"log4jWrapper.dtd\">\n"
				+ "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
				+ " <appender name=\"file\" class=\"org.apache.log4j.FileAppender\">\n"
				+ "  <param name=\"File\" value=\"" + new File(folder.getRoot(), "run_3.log").getPath() + "\">\n"
				+ "   <cycle enable=\"true\"><cycleString type=\"filePath\">"
				+ "<numberCycle startNumber=\"1\" endNumber=\"3\"/></cycleString></cycle>\n"
				+ "  </param>\n"
				+ "  <layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%m%n\"/></layout>\n"
				+ " </appender>\n"
				+ " <root><level value=\"info\"/><appender-ref ref=\"file\"/></root>\n"
				+ "</log4j:configuration>\n";
		Files.write(config.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		// This one call both rewrites the config file with the cycled path and installs the file
		// appender. The checks below read both results.
		Log4jWrapperDOMConfigurator.configure(config.getPath());
		// The message reaches the file through the root logger's info level and its appender-ref.
		// The layout %m%n writes only the message text.
		Logger.getLogger("edu.cmu.casos.script").info("step done");

		assertTrue(Global.isLoggingConfigured());
		String rewritten = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertTrue(rewritten, rewritten.contains("run_1.log"));
		// The rewritten config must keep its cycle element, so the next configure can advance the
		// number again.
		assertTrue(rewritten, rewritten.contains("<cycle"));
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("step done"));
	}
}
