/*
 * Converts a report HTML page into a PDF using Jericho to parse and iText to write. fromUrl parses
 * the page, then writes a title page, three numbered chapters and a table of contents into one
 * Document through a single PdfWriter. Content is found by position: the second through fifth
 * TABLE elements, the first five H3 headings, the third H2 heading and the last TABLE, so the
 * input must follow that fixed layout. Each chapter and section adds a TOCEntry that stores the
 * page number the shared HeaderFooter event reports when it is created. The table of contents is
 * built from that list, written last, then moved to page two.
 */
package edu.cmu.casos.ora.gui.reports;

import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.FileUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.htmlparser.jericho.Config;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.LoggerProvider;
import net.htmlparser.jericho.Segment;
import net.htmlparser.jericho.Source;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Instances hold per-conversion state (the TOC list, writer and page event), and tocEntryList only
 * grows, so fromUrl creates a fresh instance for each conversion.
 */
public class PDFPublicHealthReportFormatter {

    // Fonts
    //
    public static final com.lowagie.text.Font NORMAL = new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 12, com.lowagie.text.Font.NORMAL);
    public static final com.lowagie.text.Font BOLD = new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 12, com.lowagie.text.Font.BOLD);
    /**
     * Used for chapter titles and the "Table of Contents" heading.
     */
    public static final com.lowagie.text.Font CHAPTER_FONT = new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 20, com.lowagie.text.Font.BOLD);
    /**
     * Used for section titles, which also serve as TOC link targets.
     */
    public static final com.lowagie.text.Font SECTION_FONT = new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 16, com.lowagie.text.Font.BOLD);
    public static final com.lowagie.text.Font SUB_SECTION_FONT_BLACK = new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 14, com.lowagie.text.Font.BOLD);
    /**
     * Bold 14pt red, applied in the silo table to cells of rows whose second column is
     * non-negative.
     */
    public static final com.lowagie.text.Font SUB_SECTION_FONT_RED = new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 14, com.lowagie.text.Font.BOLD, new Color(255, 0, 0));

    /**
     * Directory of the input HTML, with a trailing separator; image src attributes are appended to
     * it, so they must be relative to that directory.
     */
    private String htmldirectory;
    /**
     * Entries are appended in creation order by createChapter and createSection, and that order is
     * the order of the printed table of contents.
     */
    private List<TOCEntry> tocEntryList = new ArrayList<TOCEntry>();
    /**
     * Kept in a field so createTableOfContents can read the page count and reorder pages after the
     * content is written.
     */
    private PdfWriter pdfWriter;
    /**
     * Shared with every TOCEntry, which reads its current page number; convert switches
     * page-number printing on only around the chapter content.
     */
    private HeaderFooter event;

    public PDFPublicHealthReportFormatter() {
        event = new HeaderFooter();
    }

    public static void fromUrl(String path) throws Exception {
        PDFPublicHealthReportFormatter formatter = new PDFPublicHealthReportFormatter();
        formatter.convertFromUrl(path);
    }

    /**
     * The same path serves two purposes: it is prefixed with FILE_URI to form the URL that is
     * parsed, and its extension is replaced with .pdf to name the output file next to the HTML.
     */
    private void convertFromUrl(String path) {
        File parent = new File(OraConstants.FILE_URI + path);
        htmldirectory = parent.getParent() + OraConstants.FILE_SEPARATOR;
        Document document = new Document();
        FileOutputStream fos;
        try {
            String filepath = FileUtils.getPathReplaceExtension(path, ".pdf");
            fos = new FileOutputStream(filepath);

            // The writer and its page event must be attached before document.open so that every
            // page, including the first, passes through the event.
            pdfWriter = PdfWriter.getInstance(document, fos);
            // Linear page mode keeps every page directly under the page-tree root, which iText
            // requires for the reorderPages call in createTableOfContents.
            pdfWriter.setLinearPageMode();
            pdfWriter.setPageEvent(event);

            document.open();

            convert(OraConstants.FILE_URI + path, document);

        } catch (Exception e) {
            // Errors are rethrown, so fromUrl sees conversion failures.
            throw new RuntimeException(e);
        } finally {
            // Closing the document also finishes the writer's output, and here that happens even
            // when conversion fails.
            document.close();
        }
    }

    private void convert(String url, Document document) throws Exception {
        // This is a static Jericho setting, so it silences Jericho logging for the whole process,
        // not only for this parse.
        Config.LoggerProvider = LoggerProvider.DISABLED;

        // parse HTML
        Source source = new Source(new URL(url));

        // A full parse up front lets the many later getAllElements and getNextElement calls search
        // an already parsed document.
        source.fullSequentialParse();

        createTitlePage(source, document);

        // Chapters start on a fresh page after the title page.
        document.newPage();

        // Page numbers are printed only while chapters are written, so the title page and the
        // table of contents carry no number.
        event.setWritePageNumber(true);

        convertOrganizationMeasureTables(source, document);
        convertNetworkTables(source, document);
        convertSiloAnalysis(source, document);

        event.setWritePageNumber(false);

        // Must come last, because the entries' page numbers are only known once all chapters have
        // been laid out.
        createTableOfContents(document);
    }

    /**
     * Builds a borderless two-column table (75%/25%) with one row per TOCEntry: a clickable title
     * that jumps to the entry's local destination, and the recorded page number. Section rows are
     * indented 20pt under their chapter.
     */
    public void createTableOfContents(Document document) throws DocumentException {
        document.newPage();
        com.lowagie.text.pdf.PdfPTable table = new com.lowagie.text.pdf.PdfPTable(2);
        float[] widths = new float[] {0.75f, 0.25f};
        table.setWidths(widths);
        Paragraph tocTitle = new com.lowagie.text.Paragraph("Table of Contents", CHAPTER_FONT);
        com.lowagie.text.pdf.PdfPCell cell = new com.lowagie.text.pdf.PdfPCell(tocTitle);
        cell.setColspan(2);
        cell.setBorder(0);
        cell.setBottom(50);

        table.addCell(cell);

        // An empty full-width row serves as a spacer between the heading and the entries.
        cell = new com.lowagie.text.pdf.PdfPCell();
        cell.setColspan(2);
        cell.setBorder(0);
        table.addCell(cell);

        for (TOCEntry tocEntry : tocEntryList) {
            cell = new com.lowagie.text.pdf.PdfPCell();
            cell.setBorder(0);
            cell.setPadding(6f);
            Chunk chunk = new Chunk(tocEntry.section.getTitle().getContent());
            chunk.setLocalGoto(tocEntry.destination.getContent());
            cell.setPhrase(new Paragraph(chunk));

            if (!tocEntry.chapter) {
                cell.setIndent(20);
            }

            table.addCell(cell);

            cell = new com.lowagie.text.pdf.PdfPCell();
            cell.setBorder(0);
            cell.setPadding(6f);
            cell.setPhrase(new Phrase(String.valueOf(tocEntry.pageNumber)));
            table.addCell(cell);
        }

        document.add(table);
        // Ends the TOC page so that it is complete before the pages are reordered.
        document.newPage();

        // Move the table of contents page (the last page) right after the title page
        int page2Move = pdfWriter.getPageNumber() - 1;
        // A null argument only returns the number of pages, without reordering.
        int totalPages = pdfWriter.reorderPages(null);
        int[] newOrder = new int[totalPages];

        // Builds a one-based page order with the title first, the TOC second and the rest shifted
        // down; for 10 pages with the TOC on page 10 the order is {1, 10, 2, 3, ..., 9}.
        for (int i = 0; i < totalPages; i++) {
            if (i == 0) {
                newOrder[i] = 1;
            }
            else if (i == 1) {
                newOrder[i] = page2Move;
            }
            else {
                newOrder[i] = i;
            }
        }
        pdfWriter.reorderPages(newOrder);
    }

    /**
     * Lays out the title page as one borderless, indented cell: the headings, a thick rule, the
     * input-data name and today's date, a thin rule, then the institution lines.
     */
    private void createTitlePage(Source source, Document document) throws DocumentException {
        document.newPage();
        com.lowagie.text.pdf.PdfPTable table = new com.lowagie.text.pdf.PdfPTable(1);
        com.lowagie.text.pdf.PdfPCell cell = new com.lowagie.text.pdf.PdfPCell();
        cell.setIndent(30);
        cell.setBorder(0);

        Font font = new Font(Font.HELVETICA, 24, Font.BOLD);
        cell.addElement(new com.lowagie.text.Paragraph(new com.lowagie.text.Chunk("Organizational Network Analysis", font)));

        font = new Font(Font.HELVETICA, 22, Font.NORMAL);
        cell.addElement(new com.lowagie.text.Paragraph(new com.lowagie.text.Chunk("Public Health Report", font)));
        cell.addElement(new com.lowagie.text.Paragraph("\n\n"));

        LineSeparator separator = new LineSeparator();
        // A 5pt line above the metadata; the closing separator below keeps the default width.
        separator.setLineWidth(5);

        Font font1 = new Font(Font.HELVETICA, 14, Font.NORMAL);
        Font font2 = new Font(Font.HELVETICA, 14, Font.BOLD);

        cell.addElement(new Chunk(separator));
        cell.addElement(new Paragraph("\n\n"));

        cell.addElement(new Paragraph("Input data", font1));
        cell.addElement(new Paragraph(getInputData(source), font2));
        cell.addElement(new Paragraph("\n\n"));
        cell.addElement(new Paragraph("Report generated", font1));
        cell.addElement(new Paragraph(getCurrentDate(), font2));
        cell.addElement(new Paragraph("\n\n"));

        cell.addElement(new Chunk(new LineSeparator()));
        cell.addElement(new Paragraph("\n\n"));

        font = new Font(Font.HELVETICA, 12, Font.BOLD);

        cell.addElement(new Paragraph("Columbia University\nDepartment of Biomedical Informatics\nLab for Informatics, Complexity, and Organizational Study", font));

        table.addCell(cell);
        document.add(table);
    }

    /**
     * Reads TABLE elements at indices 1 to 4, skipping the first; elements.get throws if the page
     * has fewer than five tables. Each table's header cell [0][1] becomes its section title.
     */
    private void convertOrganizationMeasureTables(Source source, Document document) throws DocumentException, MalformedURLException, IOException {
        Chapter chapter = createChapter(document, "Organizational Level Measures", 1);
        document.add(chapter);

        List<Element> elements = source.getAllElements(HTMLElementName.TABLE);

        for (Integer i = 1; i <= 4; i++) {
            Element element = elements.get(i);
            String[][] cells = getTableData(element);

            Section section = createSection(document, chapter, cells[0][1]);
            // Trigger a new page for every section except the first one
            section.setTriggerNewPage(i > 1);
            // Expects rows 1, 2, 3, 7, 8 and 10 and at least two IMG elements inside the table.
            PdfPTable pdfPTable = createOrganizationalMeasureTable(cells, element);
            pdfPTable.setWidthPercentage(90);
            pdfPTable.setSpacingAfter(0);
            section.add(pdfPTable);
            document.add(section);
            if (i < 4) {
                document.newPage();
            }
        }
    }

    /**
     * Rotates to landscape for the wide network tables; a page size applies from the next new
     * page, which createChapter starts, and the original size is restored at the end.
     */
    private void convertNetworkTables(Source source, Document document) throws DocumentException {
        Rectangle originalSize = document.getPageSize();
        document.setPageSize(originalSize.rotate());

        Chapter chapter = createChapter(document, "Task, Knowledge, and Resource Networks", 2);
        document.add(chapter);

        int i = 0;

        for (Element element : source.getAllElements(HTMLElementName.H3)) {
            // True only for i from 0 through 4, so only the first five H3 headings become
            // sections.
            if (!(i < 0 || i > 4)) {
                if (i > 0) {
                    document.newPage();
                }
                Section section = createSection(document, chapter, element.getFirstElement(HTMLElementName.H3).getTextExtractor().toString());
                section.setTriggerNewPage(i > 0);
                // Two element starts after the heading, in document order including nested
                // elements, is taken to be the description paragraph, and the next element after
                // it is taken to be the data table.
                Element tmp = advance(source, element, 2);
                com.lowagie.text.Paragraph p = new Paragraph(tmp.getTextExtractor().toString());
                p.setSpacingAfter(10);
                section.add(p);
                Element tableElement = advance(source, tmp, 1);
                section.add(convertTaskKnowledgeResourceNetworkTable(source, tableElement));

                document.add(section);
            }

            i++;
        }

        document.setPageSize(originalSize);
    }

    /**
     * Only the third H2 (i == 2) is converted. The chapter is added to the document only after its
     * silo content is attached, so it is laid out in one step.
     */
    private void convertSiloAnalysis(Source source, Document document) throws DocumentException {
        Chapter chapter = createChapter(document, "Silo Analysis", 3);

        // h2 elements
        int i = 0;
        chapter.add(new Paragraph("\n"));

        for (Element element : source.getAllElements(HTMLElementName.H2)) {
            if (i == 2) {
                Element tmp = advance(source, element, 2);
                com.lowagie.text.Paragraph p = new Paragraph(tmp.getTextExtractor().toString());
                p.setSpacingAfter(5);
                chapter.add(p);
                chapter.setIndentation(30);
                convertSiloSection(chapter, tmp, source);
            }

            i++;
        }

        document.add(chapter);
    }

    /**
     * Builds a two-column label/value table: rows 1, 2, 3 and 10, the first image scaled to 80%,
     * row 7, row 8's first cell as a centered caption, and then the second image.
     */
    private PdfPTable createOrganizationalMeasureTable(String[][] cells, Element element) throws DocumentException, MalformedURLException, IOException {
        PdfPTable table = new PdfPTable(2);
        table.getDefaultCell().setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);
        table.getDefaultCell().setBorder(0);
        table.setWidths(new float[] {0.25f, 0.75f});
        table.getDefaultCell().setPaddingBottom(10);

        for (int i : new int[] {1, 2, 3, 10}) {
            table.addCell(cells[i][0]);
            table.addCell(cells[i][1]);
        }

        List<Element> imgElements = element.getAllElements(HTMLElementName.IMG);
        Element imgElement = imgElements.get(0);
        Image image = Image.getInstance(htmldirectory + imgElement.getAttributeValue("src"));
        image.scalePercent(80);
        PdfPCell imageCell = new PdfPCell();
        imageCell.setColspan(2);
        imageCell.addElement(image);
        imageCell.setBorderWidth(0);
        table.addCell(imageCell);
        int numCols = cells[0].length - 1;
        PdfPTable table2 = new PdfPTable(numCols);
        table2.getDefaultCell().setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);
        table2.getDefaultCell().setBorder(0);
        table2.setWidthPercentage(80);

        table.addCell(cells[7][0]);
        table.addCell(cells[7][1]);

        // Copying the default cell carries over its middle alignment, zero border and 10pt bottom
        // padding.
        PdfPCell cell = new PdfPCell(table.getDefaultCell());
        cell.setColspan(2);
        com.lowagie.text.Paragraph p = new Paragraph(cells[8][0]);
        p.setAlignment(com.lowagie.text.Paragraph.ALIGN_CENTER);
        cell.addElement(p);
        cell.setBorder(0);
        table.addCell(cell);

        imgElement = imgElements.get(1);
        image = Image.getInstance(htmldirectory + imgElement.getAttributeValue("src"));
        image.setSpacingAfter(0);
        image.setAlignment(com.lowagie.text.Image.ALIGN_CENTER);

        cell = new PdfPCell(table.getDefaultCell());
        cell.setColspan(2);
        cell.addElement(image);
        table.addCell(cell);

        return table;
    }

    /**
     * Each step calls getNextElement with a position one past the current element's start, which
     * lands on the next element to begin in the document, including nested ones; from an h3
     * containing a b tag, one step lands on the b tag.
     */
    private Element advance(Source source, Element element, int iterations) {
        for (int i = 0; i < iterations; i++) {
            element = source.getNextElement(element.getBegin() + 1);
        }

        return element;
    }

    /**
     * Row 0 becomes a bold title spanning all columns. Row 1 is split into a 3-column cell and a
     * (width-3)-column cell. Row 2 is bold, and later rows are normal text.
     */
    private PdfPTable convertTaskKnowledgeResourceNetworkTable(Source source, Element element) throws DocumentException {
        String[][] data = getTableData(element);
        int width = data[0].length;
        PdfPTable table = new PdfPTable(width);
        table.getDefaultCell().setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);

        table.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        table.setWidthPercentage(100);

        float[] widths = new float[width];
        // Widths are relative, so only their ratios matter: columns 0, 1 and 2 get 0.5, 0.75 and 3
        // times the width of each remaining column, whatever dx is.
        float dx = 100f / ((float)width - 4.25f);
        Arrays.fill(widths, dx);
        widths[0] *= 0.5f;
        widths[1] *= 0.75f;
        widths[2] *= 3f;
        table.setWidths(widths);

        PdfPCell c = new PdfPCell(table.getDefaultCell());
        c.setColspan(width);
        com.lowagie.text.Paragraph p = new com.lowagie.text.Paragraph(data[0][0], BOLD);
        p.setAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        c.addElement(p);
        table.addCell(c);
        c = new PdfPCell();
        c.setColspan(3);
        p = new Paragraph(data[1][0], BOLD);
        p.setAlignment(com.lowagie.text.Paragraph.ALIGN_CENTER);
        c.addElement(p);
        table.addCell(c);
        c = new PdfPCell();
        c.setColspan(width - 3);
        p = new Paragraph(data[1][1], BOLD);
        p.setAlignment(com.lowagie.text.Paragraph.ALIGN_CENTER);
        c.addElement(p);
        table.addCell(c);

        for (int i = 2; i < data.length; i++) {
            for (int j = 0; j < width; j++) {
                com.lowagie.text.Font font = (i == 2) ? BOLD : NORMAL;

                table.addCell(new Paragraph(data[i][j], font));
            }
        }

        // The title, group and column-name rows repeat at the top of each page the table runs
        // onto.
        table.setHeaderRows(3);

        return table;
    }

    /**
     * Puts the text of the four elements that follow elem into a two-row label/value table. It
     * then renders the page's last TABLE: a bold header row, body rows 1 through rows-3, and the
     * first cells of the last two rows as paragraphs below.
     */
    private void convertSiloSection(Chapter chapter, Element elem, Source source) throws DocumentException {
        PdfPTable table = new PdfPTable(2);
        table.setSpacingBefore(10);
        table.setSpacingAfter(10);
        table.getDefaultCell().setBorder(0);
        table.setWidths(new float[] {0.25f, 0.75f});
        table.getDefaultCell().setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);
        table.setWidthPercentage(100);
        table.getDefaultCell().setPaddingBottom(10);

        Element tmp = advance(source, elem, 1);
        table.addCell(tmp.getTextExtractor().toString());
        tmp = advance(source, tmp, 1);
        table.addCell(tmp.getTextExtractor().toString());
        tmp = advance(source, tmp, 1);
        table.addCell(tmp.getTextExtractor().toString());
        tmp = advance(source, tmp, 1);
        table.addCell(tmp.getTextExtractor().toString());

        chapter.add(table);

        List<Element> tableElements = source.getAllElements(HTMLElementName.TABLE);

        String[][] data = getTableData(tableElements.get(tableElements.size() - 1));
        int rows = data.length;
        int cols = data[0].length;

        PdfPTable dataTable = new PdfPTable(cols);
        dataTable.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        dataTable.setSpacingAfter(10);
        float[] widths = new float[cols];
        // Only three widths are set, so the last table is expected to have three columns, since
        // setWidths needs one width per column.
        widths[0] = 0.6f;
        widths[1] = 0.2f;
        widths[2] = 0.2f;
        dataTable.setWidths(widths);
        com.lowagie.text.Paragraph p;
        PdfPCell cell;

        for (int j = 0; j < cols; j++) {
            p = new Paragraph(data[0][j], BOLD);
            if (j == 0) {
                p.setAlignment(com.lowagie.text.Paragraph.ALIGN_LEFT);
            }

            cell = new PdfPCell(p);
            dataTable.addCell(cell);
        }

        for (int i = 1; i < rows - 2; i++) {
            boolean red = false;

            for (int j = 0; j < cols; j++) {
                String str = data[i][j];

                if (j == 0) {
                    cell = new PdfPCell(dataTable.getDefaultCell());
                    p = new com.lowagie.text.Paragraph(str);
                    p.setAlignment(com.lowagie.text.Paragraph.ALIGN_LEFT);
                    cell.addElement(p);
                    dataTable.addCell(cell);
                }

                else {
                    if (j == 1) {
                        // Column 1 decides the colour for itself and every later cell in the row:
                        // "0.15" turns red, "-0.2" stays normal. A non-numeric value throws
                        // NumberFormatException.
                        red = Float.valueOf(str) >= 0;
                    }

                    if (red) {
                        dataTable.addCell(new com.lowagie.text.Paragraph(new com.lowagie.text.Chunk(str, SUB_SECTION_FONT_RED)));
                    }
                    else {
                        dataTable.addCell(str);
                    }
                }
            }
        }

        chapter.add(dataTable);
        chapter.add(new Paragraph(data[rows - 2][0]));
        chapter.add(new Paragraph(data[rows - 1][0]));
    }

    /**
     * The column count comes from the col elements and the row count from the tr elements. In each
     * row, th cells are placed before td cells whatever their order in the markup. A row with
     * fewer cells leaves nulls, and a row with more cells than col elements throws.
     */
    private String[][] getTableData(Element element) {
        List<Element> colElements = element.getAllElements("col");
        int cols = colElements.size();
        colElements.clear();
        List<Element> trs = element.getAllElements("tr");
        String[][] str = new String[trs.size()][cols];

        int r = 0;
        for (Element tr : trs) {
            int c = 0;
            List<Element> tds = new ArrayList<Element>();

            tds.addAll(tr.getAllElements("th"));
            tds.addAll(tr.getAllElements("td"));

            for (Element td : tds) {
                str[r][c++] = td.getContent().getTextExtractor().toString();
            }

            r++;
        }

        return str;
    }

    /**
     * Returns the text after the colon of the first p element reading "Input data:..." in any
     * case, with ".xml" appended: "Input Data: net1" gives " net1.xml", keeping the leading space.
     * Text with a second colon splits into three parts and is skipped. Returns an empty string
     * when no such element is found.
     */
    private String getInputData(Source source) {
        List<Element> elements = source.getAllElements("p");
        String str = "";

        for (Element element : elements) {
            Segment c = element.getContent();
            String[] splitStr = c.getTextExtractor().toString().split(":");

            if (splitStr.length == 2) {
                if (splitStr[0].equalsIgnoreCase("input data")) {
                    str = splitStr[1] + ".xml";

                    break;
                }
            }
        }

        return str;
    }

    private String getCurrentDate() {
        // Uses a two-digit year in the default time zone, for example 03/07/24.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Builds a vertical 3D bar chart from parallel lists, parsing each value string as a float
     * under the single series "values". It has no legend and shows tooltips. values must be at
     * least as long as category.
     */
    public static JFreeChart createBarChart(List<String> category, List<String> values) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        for (int i = 0; i < category.size(); ++i) {
            Float val = Float.valueOf(values.get(i));
            dataset.setValue(val, "values", category.get(i));
        }

        return ChartFactory.createBarChart3D("Movies / directors", "Director", "# Movies", dataset, PlotOrientation.VERTICAL, false, true, false);
    }

    /**
     * The title doubles as the named local destination that the TOC links to, so titles should be
     * unique. The new page is started before the TOCEntry is created, so the entry records the
     * page the chapter begins on.
     */
    private Chapter createChapter(Document document, String title, int number) {
        Chunk chunk = new Chunk(title, CHAPTER_FONT);
        chunk.setLocalDestination(title);

        Chapter chapter = new Chapter(new Paragraph(chunk), number);

        document.newPage();
        tocEntryList.add(new TOCEntry(chapter, chunk, true));

        return chapter;
    }

    /**
     * Sections are numbered in dotted style such as "2.3", and their bookmarks start collapsed. No
     * page break happens here, so callers that need the section on a new page must start it before
     * calling.
     */
    private Section createSection(Document document, Chapter chapter, String title) {
        Chunk chunk = new Chunk(title, SECTION_FONT);
        chunk.setLocalDestination(title);
        Paragraph paragraph = new Paragraph(chunk);
        paragraph.setSpacingAfter(5);
        Section section = chapter.addSection(paragraph);
        section.setBookmarkTitle(title);
        section.setBookmarkOpen(false);
        section.setNumberStyle(Section.NUMBERSTYLE_DOTTED_WITHOUT_FINAL_DOT);

        tocEntryList.add(new TOCEntry(section, chunk, false));

        return section;
    }

    /**
     * Records where a chapter or section starts; chapter selects whether its TOC row is indented.
     */
    class TOCEntry {
        Section section;
        Chunk destination;
        boolean chapter;
        int pageNumber;

        public TOCEntry(Section section, Chunk destination, boolean chapter) {
            this.section = section;
            this.destination = destination;
            // Read when the entry is created, so the value depends on the document's page at that
            // point, not at rendering time.
            this.pageNumber = event.getPagenumber();
            this.chapter = chapter;
        }
    }

    /**
     * Converts a fixed local HTML file, for running by hand.
     */
    public static void main(String[] args) {
        String path = "d:/test/public health.html";

        try {
            fromUrl(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
