/*
 * Runs AutoVar's batch mode on a small script whose Settings declare the var home. Each test reads
 * the output back as ISO-8859-1, checking both that ${home} was replaced and how the output is
 * encoded.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** AutoVar in batch mode writes the script with each ${name} replaced by its Settings/var value. */
public class AutoVarTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void batchModeRewritesVariables() throws Exception {
		File in = folder.newFile("in.aos");
		File out = new File(folder.getRoot(), "out.aos");
		// home is declared in Settings and used in two different sections, so the replacement has
		// to reach attributes outside the section that declares it.
		Files.write(in.toPath(), ("<Script><Settings><var name=\"home\" value=\"/data/texts\"/>"
				+ "<AutoMap textDirectory=\"${home}/in\" tempWorkspace=\"/tmp/w\"/></Settings>"
				+ "<PreProcessing><FormatCase changeCase=\"l\" outputDirectory=\"${home}/lower\"/></PreProcessing></Script>")
				.getBytes(StandardCharsets.UTF_8));

		AutoVar.main(new String[] {in.getPath(), out.getPath()});

		// ISO-8859-1 maps each byte to one character, so the ASCII text reads back unchanged
		// whatever encoding the output used.
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(xml, xml.contains("textDirectory=\"/data/texts/in\"") && xml.contains("outputDirectory=\"/data/texts/lower\""));
		assertFalse(xml.contains("${"));
	}

	@Test
	public void batchModeWritesTheDeclaredEncoding() throws Exception {
		File in = folder.newFile("in.aos");
		File out = new File(folder.getRoot(), "out.aos");
		// The é is written as two UTF-8 bytes, so the input has to be decoded as UTF-8 for the
		// value to come through whole.
		Files.write(in.toPath(), ("<Script><Settings><var name=\"home\" value=\"/donn\u00e9es\"/>"
				+ "<AutoMap textDirectory=\"${home}/in\"/></Settings></Script>").getBytes(StandardCharsets.UTF_8));

		AutoVar.main(new String[] {in.getPath(), out.getPath()});

		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		// Read as ISO-8859-1, a UTF-8 é would show as two characters. Finding the single é shows
		// that the bytes match the declared encoding.
		assertTrue(xml, xml.contains("encoding=\"ISO-8859-1\"") && xml.contains("textDirectory=\"/donn\u00e9es/in\""));
	}
}
