package edu.cmu.casos.ora.gui.reports.powerpoint;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.FileUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.htmlparser.jericho.CharacterReference;
import net.htmlparser.jericho.Config;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.LoggerProvider;
import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftConditionalCommentTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Source;

import org.apache.poi.util.IOUtils;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.TextAlign;
import org.apache.poi.xslf.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableCell;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;

/**
 * Converts an ORA HTML report, and every local page it links to, into a .pptx slideshow; one
 * instance holds the state of a single conversion.
 */
public class PowerPointReportFormatter {
	
	public enum Htmltags {
		UNKNOWN,
		href, h1, h2, h3, title,
		img, table,
		p, html, main, a,
		blockquote, td, th, tr, head,
		b, hr;
		
		/**
		 * Matches case-insensitively against the constant names; any tag not listed comes back as
		 * UNKNOWN and is ignored by convert.
		 */
		public static Htmltags parse (String str) {
			for (Htmltags t: values()) {
				if (t.toString().equalsIgnoreCase(str)) {
					return t;
				}
			}
			return UNKNOWN;
		}
	}

	private static final String FONT = "Calibri";
	private static final String TITLE_SLIDE_IMAGE = OraConstants.IMAGE_FOLDER + "powerpoint_title_slide.png";
	private final List<URL> filesToProcess = new ArrayList<>();
	private final Set<URL> filesProcessed = new HashSet<>();
	private final int MARGIN = 40;
	private XMLSlideShow slideshow;
	private String currentTitle;
	private AnchorPosition anchorPosition;
	private String htmldirectory;
	private boolean includeTables = false;


	public void setIncludeTables(boolean includeTables) {
		this.includeTables = includeTables;
	}

	public boolean isIncludeTables() {
		return includeTables;
	}


	/**
	 * SYNOPSIS
	 *  Convert html file starting at {@code filepath} to powerpoint
	 *
	 *  Optionally remove all slides without images.
	 *
	 * @param filepath
	 * @param removeSlidesWithoutImages
	 *        TRUE, only slides that include images will be included in
	 *        the final powerpoint file.
	 *        FALSE, include all slides.
	 */
	public static void fromUrl(String filepath, boolean removeSlidesWithoutImages) throws Exception {

		// The title slide is added before the link queue is drained, so it is always the first
		// slide.
		Config.LoggerProvider = LoggerProvider.LOG4J;
		PowerPointReportFormatter formatter = new PowerPointReportFormatter();
		formatter.setIncludeTables(!removeSlidesWithoutImages);

		// Tables are kept only when slides without images are kept, because a plain table slide
		// would be dropped afterwards anyway.
		String tmpfile = formatter.convertFromUrl(filepath);

		if (removeSlidesWithoutImages) {
			// Rewrites the same .pptx in place, so the source and destination paths are identical
			// here.
			formatter.removeSlidesWithoutImage(tmpfile, tmpfile);
		}

	}

	/**
	 * Removes all slides that don't contain images, and write the output
	 * to {@code destPath}
	 *
	 * @param srcPath  Path to ppt file of all slides converted from html
	 * @param destPath Path to ppt file without any empty slides.
	 */
	private void removeSlidesWithoutImage(String srcPath, String destPath) throws IOException {

		XMLSlideShow slides = new XMLSlideShow(new FileInputStream(srcPath));

		// The index is not advanced after a removal because the following slides shift down into
		// position i.
		for (int i = 0; i < slides.getSlides().length;) {

			XSLFSlide slide = slides.getSlides()[i];
			boolean containsImage = false;

			for (XSLFShape shape: slide.getShapes()) {
				if (shape instanceof XSLFPictureShape) {
					containsImage = true;
				}
			}

			if (!containsImage) {
				slides.removeSlide(i);
			} else {
				i++; // only increment if no slide was removed.
			}
		}

		try (FileOutputStream output = new FileOutputStream(destPath)) {
			slides.write(output);
		}
	}

	private String convertFromUrl(String filepath) throws MalformedURLException, IOException {

		File file = new File(filepath);
		this.htmldirectory = file.getParent() + OraConstants.FILE_SEPARATOR;

		this.slideshow = new XMLSlideShow() ;
		this.anchorPosition = new AnchorPosition(slideshow.getPageSize());

		// A parse or I/O failure partway through is only printed; the slides built up to that
		// point are still written out below.
		try {
			String str = OraConstants.FILE_URI + filepath;
			URL url;
			url = new URL(str);
			Source source = new Source(url);
			createTitleSlide(source);
			addFileToProcess(str);

			// Breadth-first walk over linked pages; convert may append more URLs to the queue
			// while this loop runs.
			while (!filesToProcess.isEmpty()) {
				convert(filesToProcess.remove(0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The output keeps the input's path and name with the extension replaced, for example
		// report.html becomes report.pptx.
		String tmp = FileUtils.getPathReplaceExtension(filepath, ".pptx");
		try (FileOutputStream fos = new FileOutputStream(tmp)) {
			slideshow.write(fos);
		}

		return tmp;
	}

	/**
	 * Queues a link that is a local file. It resolves relative paths against the directory of the
	 * starting page and skips pages already converted.
	 */
	private void addFileToProcess(String url) throws MalformedURLException {

		if (url == null || url.isEmpty()) {
			return;
		}

		// Ignore internal references to other parts of current html page.
		if (url.startsWith("#")) {
			return;
		}

		// Ignore external links.
		if (url.startsWith("http")) {
			return;
		}

		// A value without a scheme or drive colon is taken to be relative to the starting page's
		// directory, not the linking page's.
		if (!url.contains(":")) {
			url = htmldirectory + url;
		}

		if (!url.startsWith("file")) {
			url = OraConstants.FILE_URI + url;
		}

		URL u = new URL(url);
		// Pages already converted or still waiting in the queue are not added again.
		if (filesProcessed.contains(u) || filesToProcess.contains(u)) {
			return;
		}

		filesToProcess.add(u);
	}


	/**
	 * Emits slides for a single page. Element order drives the layout: a heading starts a new
	 * slide, and later content goes on the current slide or spills onto continuation slides.
	 */
	private void convert(URL filepath) throws Exception {
		MicrosoftConditionalCommentTagTypes.register();
		PHPTagTypes.register();
		PHPTagTypes.PHP_SHORT.deregister(); // remove PHP short tags, otherwise they override processing instructions
		MasonTagTypes.register();

		// The page is marked as done before parsing, so a link back to it from inside the same
		// page does not queue it again.
		filesProcessed.add(filepath);
		Source source = new Source(filepath);

		source.fullSequentialParse();
		// The anchor is reset for every page, but slide stays null until a heading or content
		// appears, so a page that has content but no heading begins on a slide titled with the
		// previous page's last heading.
		anchorPosition.top = MARGIN;
		XSLFSlide slide = null;

		List<Element>elements = source.getAllElements();

		for (Element e : elements) {

			Htmltags t = Htmltags.parse(e.getName());
			String format = Utils.getStyleClassName(e);
			String textcontent = e.getContent().getTextExtractor().toString();

			switch (t) {

				case p:

					// The "measures-value-classification" style is used for classification text. Ignore at this time.
					if (format.equalsIgnoreCase("measures-value-classification")) {
						break;
					}


					// ignore paragraphs that only contain links to other pages.
					if (textcontent.isEmpty()) {
						break;
					}
					if (textcontent.startsWith("Return to") || textcontent.startsWith("Back to")) {
						break;
					}

					if (slide == null) {
						slide = createSlide(currentTitle);
					}

					slide = addParagraph(textcontent, slide);
					break;

				case h1:
				case h2:
				case h3:

					// Kept in a field so that continuation slides, and the pages that follow,
					// reuse this heading.
					currentTitle = new String(textcontent);
					slide = createSlide(currentTitle);
					break;


				case a:
					addFileToProcess(e.getAttributeValue("href"));
					break;

				case img:

					// Ignore images inside table because they should be processed
					// as part of processing the table.
					if (Htmltags.parse(e.getParentElement().getName()) == Htmltags.td) {
						break;
					}

					// A fresh slide is started when the vertical space is used up or has gone
					// below zero.
					if (slide == null || anchorPosition.getRemainingPageHeight() <= 0) {
						slide = createSlide(currentTitle);
					}
					String imgsrc = e.getAttributeValue("src");
					if (imgsrc != null) {
						// Image paths resolve against the starting page's directory, in the same
						// way as links.
						addImage(htmldirectory + imgsrc, slide);
					}

					break;

				case table:

					// ignore the risk table on top of the measures page
					if (format.equalsIgnoreCase("measures-context")) {
						break;
					}

					if (slide == null) {
						slide = createSlide(currentTitle);
					}

					TableData tabledata = new TableData(e);
					if (tabledata.isImageLayoutTable()) {
						slide = addImageLayoutTable(tabledata, slide);
						break;
					}

					// A table that is NOT an image layout table should
					// only be added if the "includeTables" option has been enabled.
					if (isIncludeTables()) {
						slide = addTable(tabledata, slide);
					}
					break;
			}
		}

	}

	/**
	 * Every slide uses the first master's BLANK layout with a 30pt centred title box. The content
	 * anchor is reset to just below the title, which gets 25 more points when the title is longer
	 * than 50 characters.
	 */
	private XSLFSlide createSlide(String title) {

		XSLFSlideLayout layout = slideshow.getSlideMasters()[0].getLayout(SlideLayout.BLANK);
		XSLFSlide slide = slideshow.createSlide(layout);

		XSLFTextBox shape = slide.createTextBox();
		shape.setAnchor(createRect(MARGIN, 100));
		XSLFTextParagraph p = shape.addNewTextParagraph();
		p.setTextAlign(TextAlign.CENTER);
		XSLFTextRun r = p.addNewTextRun();
		r.setFontFamily(FONT);
		r.setFontSize(30);
		r.setText(title);
		anchorPosition.top = (title != null && title.length() > 50) ? 100 + 25 : 100;

		return slide;
	}

	private int getRowCountEstimate(String text, int lineHeight, int charCountPerCol) {
		return (int) Math.ceil(0 * text.length() / charCountPerCol);
	}

	/**
	 * A continuation slide has the same title followed by " ...".
	 */
	private XSLFSlide duplicateSlide(String title) {
		// TODO: should we copy an empty slide and add it to the end of the presentation?
		return createSlide(title + " ...");
	}

	/**
	 * The title slide uses the page's <title> element and the fixed title image; with no <title>
	 * element it stays a blank slide with an empty heading.
	 */
	private void createTitleSlide(Source source) throws Exception {

		XSLFSlide slide = createSlide("");

		String title = getTitle(source);
		if (title == null) {
			return;
		}

		XSLFTextBox shape = slide.createTextBox();
		shape.setAnchor(createRect(200, 50));
		XSLFTextParagraph p = shape.addNewTextParagraph();
		p.setTextAlign(TextAlign.CENTER);

		XSLFTextRun r = p.addNewTextRun();
		r.setText(title);
		r.setFontSize(50);
		r.setFontFamily(FONT);
		r.setBold(true);

		anchorPosition.top = 300;
		// The image is centred in the space below top=300, so on a slide 540 high it sits at 300 +
		// (240 - 120) / 2 = 360.
		addImage(TITLE_SLIDE_IMAGE, slide, createCenteredRect(300, 120));
	}

	/**
	 * A full-width band between the side margins; on a page 720 wide that gives x=40 and
	 * width=640.
	 */
	private Rectangle createRect(int top, int height) {
		Dimension pageSize = slideshow.getPageSize();
		int width = pageSize.width - (2 * MARGIN);
		return new Rectangle(MARGIN, top, width, height);
	}

	private Rectangle createCenteredRect(int width, int height) {

		Dimension pageSize = slideshow.getPageSize();

		/* height between top content and bottom of page */
		int spaceRemaining = pageSize.height - anchorPosition.top;

		/* top of element is equal to top content + half height not used by element */
		int top = anchorPosition.top + ((spaceRemaining - height) / 2);

		int left = (pageSize.width - width) / 2 ;

		return new Rectangle(left, top, width, height);
	}

	private Dimension getPageSize() {
		return slideshow.getPageSize();
	}

	/**
	 * Tables that contain only images should be handled
	 * differently than text-only tables...
	 *
	 * @param data table has been parsed into data for reuse
	 * @param slide
	 * @return the slide the images were added to
	 * @throws Exception
	 */
	private XSLFSlide addImageLayoutTable(TableData data, XSLFSlide slide) throws Exception {

		int x = MARGIN;
		int y = anchorPosition.top;

		int pageWidth = anchorPosition.getFullPageWidth();
		int width = pageWidth / data.getColCount();
		int height = anchorPosition.getRemainingPageHeight();

		// Assume that column count is controlled by image layout table.
		// Only the first row of the image layout table is processed.
		List<TableData.CellData> data2 = data.bodyData.get(0);

		for (TableData.CellData d: data2) {
			addImage(htmldirectory + d.text, slide, new Rectangle(x, y, width, height));
			x += width;
		}

		return slide;
	}

	/**
	 * Breaks the table across slides by estimated row height, repeating the header row on each
	 * chunk. It returns the last slide that was used.
	 */
	private XSLFSlide addTable(TableData data, XSLFSlide slide) throws Exception {

		final int lineHeight = 25;
		boolean prevSlideWasDuplicated = false;
		int start = 0;

		while (start < data.getBodyRowCount()) {

			int rowsRemaining = data.getBodyRowCount() - start;
			int spaceRemaining = anchorPosition.getRemainingPageHeight();

			int end = start;
			int height = getHeaderRowHeightEstimate(data, lineHeight);

			for (; end < data.getBodyRowCount(); end++) {
				int rowHeight = getHeightEstimate (data, data.bodyData.get(end), lineHeight);
				if (height + rowHeight > spaceRemaining) {
					break;
				}
				height += rowHeight;
			}


			// Once a new slide has been started for this table, at least one row is forced onto
			// it, even if it overflows, so the loop always makes progress.
			if (prevSlideWasDuplicated) {
				if (end == start) {
					++end;  // ensure at least one row is added.
				}
			}
			else if (end - start < 2 && end - start < rowsRemaining) {

				// If fewer than two rows fit on this slide and more rows remain,
				// don't leave a single row by itself.
				// Instead, move all remaining rows to the next slide.
				prevSlideWasDuplicated = true;

				if (start > 0) {
					slide = duplicateSlide(currentTitle);
				} else {
					slide = createSlide(currentTitle);
				}

				continue;
			}


			XSLFTable xtable = createTable(slide, data, data.bodyData.subList(start, end), lineHeight);
			setTableColumnWidths(data, xtable);
			xtable.setAnchor(new Rectangle(anchorPosition.left, anchorPosition.top, 0, 0));

			start = end;
			prevSlideWasDuplicated = false;
			// The anchor advances by the estimated height, not the rendered height, plus a 10
			// point gap.
			anchorPosition.top += height + 10;
		}

		return slide;
	}

	private int getHeaderRowHeightEstimate(TableData data, int lineHeight) {
		return data.hasHeaderRow() ? getHeightEstimate (data, data.headerData, lineHeight) : 0;
	}

	/**
	 * Estimates wrapped lines assuming roughly 100 characters across the page. With 4 columns, a
	 * 60-character cell is 3 lines, giving 25 + 0.6*2*25 = 55.
	 */
	private int getHeightEstimate(TableData data, List<TableData.CellData> rowData, int lineHeight) {

		int nlines = 0;
		int charCountPerCol = 100 / data.getColCount();
		int lines;
		for (TableData.CellData cellData: rowData) {
			lines = (int) Math.ceil((float)cellData.text.length() / (cellData.colspan * charCountPerCol));
			nlines = Math.max(lines, nlines);
		}

		return (int) (lineHeight + .6 * (nlines - 1) * lineHeight);
	}

	private XSLFTable createTable(XSLFSlide slide, TableData data, List<List<TableData.CellData>> bodyData, int rowHeight) {

		XSLFTable table = slide.createTable();

		if (data.hasHeaderRow()) {
			XSLFTableRow row = table.addRow();
			row.setHeight(rowHeight);
			populateTableRow(table, row, data, data.headerData);
		}

		for (List<TableData.CellData> rowData : bodyData) {
			XSLFTableRow row = table.addRow();
			row.setHeight(rowHeight);
			populateTableRow(table, row, data, rowData);
		}

		return table;
	}

	/**
	 * Each HTML cell is expanded into colspan cells and then merged, so POI column indexes line up
	 * with the logical columns.
	 */
	private void populateTableRow(XSLFTable table, XSLFTableRow row, TableData data, List<TableData.CellData> rowData) {

		int currentRowIndex = table.getRows().size() - 1;
		int firstColIndex = 0;
		int lastColIndex = 0;


		for (int i = 0; i < rowData.size(); ++i) {

			TableData.CellData cellData = rowData.get(i);
			firstColIndex = lastColIndex;

			// An html colspan is modeled as several cells that are merged afterwards.
			for (int k = 0; k < cellData.colspan; ++k) {

				if (k == 1) {
					// Only the first cell of a span holds the text; the padding cells that follow
					// are blank but have the same type.
					cellData = new TableData.CellData(cellData.type, cellData.colspan);
				}

				createTableCell(data, row, cellData);
				lastColIndex++;
			}

			if (cellData.colspan > 1) {
				table.mergeCells(currentRowIndex, currentRowIndex, firstColIndex, firstColIndex + cellData.colspan - 1);
			}
		}
	}

	private XSLFTableCell createTableCell(TableData data, XSLFTableRow row, TableData.CellData cellData) {

		XSLFTableCell c = row.addCell();

			int colIndex = row.getCells().size() - 1;

			XSLFTextParagraph p = c.addNewTextParagraph();
			p.setTextAlign(TextAlign.CENTER);
			XSLFTextRun t = p.addNewTextRun();
			t.setFontFamily(FONT);
			t.setFontSize(12);
			t.setText(cellData.text);

			Color color = Color.DARK_GRAY;
			c.setBorderBottom(1);
			c.setBorderBottomColor(color);
			c.setBorderTop(1);
			c.setBorderTopColor(color);
			c.setBorderLeft(1);
			c.setBorderLeftColor(color);
			c.setBorderRight(1);
			c.setBorderRightColor(color);
			c.setVerticalAlignment(VerticalAlignment.MIDDLE);

			if (cellData.type == TableData.CellType.HEADER_TEXT) {
				c.setFillColor(Color.lightGray);
				t.setBold(true);
				return c;
			}

			// Cells beyond the declared <col> count have no column styling.
			if (colIndex >= data.getColCount()) {
				return c;
			}

			TableData.Column column = data.columns[colIndex];
			Color columnColor = column.color;
			if (color != null) {
				c.setFillColor(columnColor);
			}

			t.setBold(column.bold);

		return c;
	}

	private void setTableColumnWidths(TableData data, XSLFTable xtable) {

		int ncols = xtable.getNumberOfColumns();
		if (0 == xtable.getNumberOfColumns()) {
			return;
		}

		int pageWidth = anchorPosition.getFullPageWidth();

		int width = pageWidth / ncols;
		for (int i = 0; i < ncols; ++i) {
			xtable.setColumnWidth(i, width);
		}
	}

	/**
	 * Every image is registered with picture type 6 whatever its real format is. The anchor moves
	 * down by the height of the rectangle.
	 */
	private void addImage(String url, XSLFSlide slide, Rectangle rect) throws Exception {

		try (FileInputStream fis = new FileInputStream(url)) {

			byte[] buffer = IOUtils.toByteArray(fis);
			int idx = slideshow.addPicture(buffer, 6); // PNG
			XSLFPictureShape pic = slide.createPicture(idx);
			pic.setAnchor(rect);
		}

		anchorPosition.top += rect.getHeight();
	}

	private void addImage(String url, XSLFSlide slide) throws Exception {
		addImage(url, slide, new Rectangle(anchorPosition.left, anchorPosition.top, anchorPosition.getFullPageWidth(), anchorPosition.getRemainingPageHeight()));
	}

	private XSLFSlide addParagraph(String text, XSLFSlide slide) throws Exception {

		Dimension pageSize = getPageSize();
		int y = anchorPosition.top;
		// The 900-character threshold is the same one getTextBoxHeight uses for its tallest box.
		int fontSize = (text.length() < 900) ? 12 : 10;
		int height = getTextBoxHeight(text);

		// An overflow starts exactly one continuation slide; text that is still too tall for that
		// slide is not split any further.
		if (anchorPosition.top + height > pageSize.height - MARGIN) {
			slide = duplicateSlide(currentTitle);
			y = anchorPosition.top;
		}

		addTextBox(slide, text, fontSize, y, height);
		anchorPosition.top += height;
		return slide;
	}

	private void addTextBox(XSLFSlide slide, String text, int fontSize, int y, int height) {

		XSLFTextBox shape = slide.createTextBox();

		shape.setTopInset(0);
		shape.setBottomInset(0);
		shape.setLeftInset(0);
		shape.setRightInset(0);
		shape.setAnchor(createRect(y, height));

		XSLFTextParagraph p = shape.addNewTextParagraph();
		p.setTextAlign(TextAlign.LEFT);
		XSLFTextRun r = p.addNewTextRun();
		r.setFontFamily(FONT);
		r.setFontSize(fontSize);
		r.setText(text);
	}

	/**
	 * A coarse height from character count alone: under 100 characters gives 20, 600 to 900 gives
	 * 100, over 900 gives 120.
	 */
	private int getTextBoxHeight (String text) {
		int len = text.length();
		if (len > 900) {
			return 120;
		}
		if (len < 100) {
			return 20;
		}
		if (len < 200) {
			return 40;
		}
		if (len < 300) {
			return 45;
		}
		if (len < 400) {
			return 50;
		}
		if (len < 600) {
			return 70;
		}
		return 100;
	}

	/**
	 * Extract the report title to include on the title page.
	 */
	private String getTitle(Source source) {

		Element title = source.getFirstElement("title");
		if (title == null) {
			return null;
		}
		return CharacterReference.decodeCollapseWhiteSpace(title.getContent());
	}

	public static void main(String[] args) {}

	/**
	 * The running vertical cursor for the current slide. The margins are MARGIN on every side.
	 */
	class AnchorPosition {

		int top = MARGIN;
		int left = MARGIN;
		Dimension pageSize;


		AnchorPosition(Dimension pageSize) {
			this.pageSize = pageSize;
		}


		public int getFullPageWidth() {
			return pageSize.width - 2 * MARGIN;
		}

		/**
		 * Can go negative once content overflows the bottom margin.
		 */
		public int getRemainingPageHeight() {
			return pageSize.height - top - MARGIN;
		}
	}
}
