/*
 * Runs a chain of file tools in one test over shared in, out and dir folders: FilterDirectory and
 * Dedupe over in, two encoding converters over windows-1252 text, FolderToFile over two CSVs, and
 * ExcelConverter and ExtractTextFromHTML writing into one text folder. Later steps add files to in
 * and dir, so each check depends on what earlier lines put there.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File operations: filter a directory, dedupe, encodings, folder to one file, Excel and HTML to text. */
public class FileOperationsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void operatesOnFiles() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out"), dir = tmp.newFolder("dir");
		// The two news texts differ only in case and a doubled space, and Dedupe is expected to
		// treat them as the same.
		Tools.write(in, "news_1.txt", "Same  text\n");
		Tools.write(in, "news_2.txt", "same text\n");
		Tools.write(in, "blog_1.txt", "other\n");
		// Only names containing news are copied, giving 2; the news folder does not exist
		// beforehand, so the tool has to create it.
		Tools.run("edu.cmu.casos.automap.FilterDirectory", in.getPath(), new File(out, "news").getPath(), "news");
		assertEquals(2, new File(out, "news").list().length);
		Tools.run("edu.cmu.casos.automap.Dedupe", in.getPath(), new File(out, "dedupe").getPath(), new File(out, "log.txt").getPath());
		// The log line names the dropped file first and the file it matched second, and news_2
		// must be missing from the output.
		assertEquals("news_2.txt,news_1.txt", Tools.read(out, "log.txt").trim());
		assertTrue(new File(out, "dedupe/blog_1.txt").exists() && !new File(out, "dedupe/news_2.txt").exists());

		File latin = new File(dir, "latin.txt");
		// The text is stored as windows-1252 bytes so the tool has to detect the charset; input
		// and output are the same path, so it converts in place.
		Files.write(latin.toPath(), "caf\u00e9 na\u00efve, d\u00e9j\u00e0 vu\n".getBytes("windows-1252"));
		Tools.run("edu.cmu.casos.automap.ConvertFileEncoding", latin.getPath(), latin.getPath(), "Let AutoMap Detect");
		assertEquals("caf\u00e9 na\u00efve, d\u00e9j\u00e0 vu", Tools.read(dir, "latin.txt").trim());
		Files.write(new File(in, "latin.txt").toPath(), "caf\u00e9 na\u00efve, d\u00e9j\u00e0 vu\n".getBytes("windows-1252"));
		// perFile converts the whole in folder, which by now also holds the earlier news and blog
		// texts; only latin.txt is checked.
		Tools.run("edu.cmu.casos.automap.CharsetToolkit", in.getPath(), new File(out, "utf8").getPath(), "perFile");
		assertEquals("caf\u00e9 na\u00efve, d\u00e9j\u00e0 vu", Tools.read(new File(out, "utf8"), "latin.txt").trim());

		Tools.write(dir, "a.csv", "concept,frequency\ncat,1\n");
		Tools.write(dir, "b.csv", "concept,frequency\ndog,2\n");
		// Both CSVs share a header, and the union is expected to keep it once, with the rows of
		// a.csv before those of b.csv.
		Tools.run("edu.cmu.casos.automap.FolderToFile", dir.getPath(), new File(out, "union.csv").getPath());
		assertEquals("concept,frequency\ncat,1\ndog,2", Tools.read(out, "union.csv").trim().replace("\r", ""));

		HSSFWorkbook book = new HSSFWorkbook();
		book.createSheet("s").createRow(0).createCell(0).setCellValue("budget figures");
		// The stream is closed by hand before the converters read the workbook.
		FileOutputStream xls = new FileOutputStream(new File(dir, "book.xls"));
		book.write(xls);
		xls.close();
		// The script inside head must not reach the output; only the body words, with the bold
		// tags removed, are expected.
		Tools.write(dir, "page.html", "<html><head><script>x=1</script></head><body><p>Hello <b>world</b></p></body></html>");
		// Both converters write into the same text folder, each output named after its input with
		// a .txt ending.
		Tools.run("edu.cmu.casos.automap.ExcelConverter", dir.getPath(), new File(out, "text").getPath());
		Tools.run("edu.cmu.casos.automap.ExtractTextFromHTML", dir.getPath(), new File(out, "text").getPath());
		assertTrue(Tools.read(new File(out, "text"), "book.txt").contains("budget figures"));
		assertEquals("Hello world", Tools.read(new File(out, "text"), "page.txt").trim());
	}
}
