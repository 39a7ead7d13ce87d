/*
 * Converts an HTML report into a PowerPoint slideshow written next to it with a .ppt extension,
 * using Jericho to parse the HTML and POI HSLF to build the slides. fromUrl creates a fresh
 * formatter. convertFromUrl sets up the master background and footers, collects the main page's
 * local links, then calls convert on the main page and on each linked page in link order. convert
 * walks every element and passes headings, paragraphs, images and tables to helpers that place
 * shapes on the current slide. The helpers share anchorPosition as a moving cursor: headings and
 * continuation slides reset it, and each placed shape moves it down, which decides when a new
 * slide starts.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.util.FileUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.htmlparser.jericho.CharacterReference;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftConditionalCommentTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Source;

import org.apache.poi.hslf.model.HeadersFooters;
import org.apache.poi.hslf.model.Line;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.SlideMaster;
import org.apache.poi.hslf.model.Table;
import org.apache.poi.hslf.model.TableCell;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.RichTextRun;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * This class extract elements from the HTML report contained into an 
 * HTML URL. 
 *
 */
public class PowerPointReportFormatter {
    /**
     * Drawn on the slide master rather than on each slide; the path is built from the image folder
     * constant.
     */
    private static final String BACKGROUND_IMAGE 
    = OraConstants.IMAGE_FOLDER + "powerpoint_background.png";
    private static final String TITLE_SLIDE_IMAGE 
    = OraConstants.IMAGE_FOLDER + "powerpoint_title_slide.png";
    
    
    /**
     * Element names that convert acts on; valueOf needs an exact match with the element name, and
     * any name not listed is skipped. href and blockquote are listed but fall to the default case.
     */
    public enum Htmltags { href, h1, h2, h3, title, img, table, p, html, main, a, 
        blockquote, td, th, tr, head, b, hr };
    
    /**
     * Directory of the main HTML file with a trailing separator, set by convertFromUrl. It is
     * prefixed to link targets and image sources, so both resolve relative to that file.
     */
    private String htmldirectory;
    
    /**
     * Cursor in slide coordinates for the next shape. top grows as shapes are added and is
     * compared with fixed limits to decide when to start a continuation slide.
     */
    class AnchorPosition {
        int top = 50;
        int left = 50;
    }
    /**
     * One cursor per formatter instance, shared by every page converted into the same slideshow.
     */
    private AnchorPosition anchorPosition = new AnchorPosition();


    /**
     * filename is a local HTML path; the slideshow is written beside it with the extension
     * replaced by .ppt.
     */
    public static void fromUrl(String filename) throws Exception
    {
    	new PowerPointReportFormatter().convertFromUrl(filename);
    }    
    
    private void convertFromUrl(String filename) throws MalformedURLException,
    IOException {
        SlideShow slideShow = new SlideShow(); // create new slideshow
        File htmlfile = new File(filename);
        htmldirectory = htmlfile.getParent()+OraConstants.FILE_SEPARATOR;
        // The HTML is read back through a URL made by prefixing the file URI constant to the given
        // path.
        String url = OraConstants.FILE_URI+filename;
        filename = FileUtils.getPathReplaceExtension(filename, ".ppt");
        // The output stream is opened before any parsing, so the .ppt file is created and written
        // even when conversion fails inside the try block below.
        FileOutputStream out = new FileOutputStream(filename);

	// The background is added once to the first master, so it does not have to be added to each
	// slide that convert creates.
	SlideMaster sm = slideShow.getSlidesMasters()[0];
	int idx = slideShow.addPicture(new File(BACKGROUND_IMAGE), 
			Picture.PNG); //background image
	Picture picslide = new Picture(idx);
	picslide.setAnchor(new Rectangle(30, 40, 640, 480));
	sm.addShape(picslide);
	// add page numbers and dates
	HeadersFooters hf = slideShow.getSlideHeadersFooters();
	hf.setSlideNumberVisible(true);
	hf.setDateTimeVisible(true);
        try {
            Source source = new Source(new URL(url));
            source.setLogger(null);
            // First pass over the main page only collects links; the page itself is converted
            // after this loop.
            List<Element> links = source.getAllElements("a"); //all the links
            List<String> subpage = new ArrayList<String>();
            Iterator<Element> linkiterator = links.iterator();
            while (linkiterator.hasNext()) {
            	Element linkelement = linkiterator.next();
            	String ref = linkelement.getAttributeValue("href");
            	String content = linkelement.getContent().getTextExtractor().toString();
                // Links whose text contains Return to, and any href with a fragment, are skipped,
                // so back-links and in-page anchors add no pages. Every other href becomes a file
                // URL under the report directory, kept in document order, duplicates included.
                if (ref != null && !content.contains("Return to") && !ref.contains("#")) {
                    subpage.add("file:"+htmldirectory+ref);
                    }
            	}
            //parse page
            slideShow = this.convert(url, slideShow, false);
            //parse values of each a href
            if (!subpage.isEmpty()) {
            Iterator<String> subpageiterator = subpage.iterator();
            while (subpageiterator.hasNext()) {
            	String subpageurl = subpageiterator.next();
            	slideShow = this.convert(subpageurl, slideShow, true);
            }
            }
        } catch (Exception ex) {
        	// Any failure in parsing or conversion is printed and swallowed; the slides built so
        	// far are still written below.
        	System.out.println(ex);
        }

        // write the slides to a new file
        slideShow.write(out);
        out.close();
    }


    /**
     * Appends one page as slides. mode false makes a title slide with the cover image and centred
     * 55-point title; mode true makes a left-aligned 45-point section title. Each recognised
     * element then adds shapes to the current slide, which headings and overflow replace. Returns
     * the slideshow it was given.
     */
    private SlideShow convert(String url, SlideShow slideShow, boolean mode) throws Exception {
        // create source from URL
        
        MicrosoftConditionalCommentTagTypes.register();
    	PHPTagTypes.register();
    	PHPTagTypes.PHP_SHORT.deregister(); // remove PHP short tags, otherwise they override processing instructions
    	MasonTagTypes.register();
        
    	Source source = new Source(new URL(url));
    	//end creating source
    	source.setLogger(null);
        // The whole document is parsed up front, before getTitle and getAllElements read it.
        source.fullSequentialParse();
        // create slide title
        String title = getTitle(source);
        Slide pptslide = slideShow.createSlide();
        if (mode == false) {
            int idx = slideShow.addPicture(new File(TITLE_SLIDE_IMAGE), Picture.PNG);
            Picture picslide = new Picture(idx);
            picslide.setAnchor(new Rectangle(30, 30, 680, 500));
            pptslide.addShape(picslide);
            TextBox txtbox = new TextBox();
            txtbox.setText(title);
            txtbox.setAnchor(new Rectangle(100, 200, 600, 400)); 
            RichTextRun run = txtbox.getTextRun().getRichTextRuns()[0];
            run.setFontSize(55);
            run.setFontName("Tahoma");
            run.setBold(true);
            run.setAlignment(TextBox.AlignCenter);
            pptslide.addShape(txtbox);
        } else {
        	TextBox txtbox = new TextBox();
            txtbox.setText(title);
            txtbox.setAnchor(new Rectangle(50, 400, 600, 300)); 
            RichTextRun run = txtbox.getTextRun().getRichTextRuns()[0];
            run.setFontSize(45);
            run.setFontName("Tahoma");
            run.setBold(true);
            run.setAlignment(TextBox.AlignLeft);
            pptslide.addShape(txtbox);
        	}
        List<Element> list = source.getAllElements();
        // Cursor reset for each page; a heading sets it again when it starts a slide.
        anchorPosition.top=15;
        anchorPosition.left=20;
        Slide henry = slideShow.createSlide(); // this gets rid of first empty slide
        slideShow.removeSlide(slideShow.getSlides().length - 1);
        Iterator<Element> iterator = list.iterator();
        String label;
        while  (iterator.hasNext() ) {//Processing DOM Tree
        	Element element = iterator.next();
          	// Htmltags.valueOf throws IllegalArgumentException for any element name not in the
          	// enum, such as div or span. Such elements are skipped.
          	Htmltags tag;
          	try {
          		tag = Htmltags.valueOf(element.getName());
          	} catch (IllegalArgumentException e) {
          		continue;
          	}
           switch(tag) {
            case title:break;
            case p:
                String ptext = element.getContent().getTextExtractor().toString();// text of the element stripped of the tags
                // Paragraphs holding Return to or Back to navigation text, and empty ones, are
                // dropped. newParagraph may return a continuation slide, which becomes the current
                // slide.
                if (!ptext.contains("Return to ") && !ptext.contains("Back to") && !ptext.isEmpty() ) {
                	henry = newParagraph(ptext, henry, slideShow);
                }
                continue;
            // No shapes for these: td and tr are read as part of their table element, and the
            // others produce nothing of their own.
            case html:
            case head:
            case main:
            case a:
            case b:
            case td:
            case tr:
            	continue;
             // Each heading level starts a fresh slide titled with the heading text; newSlide also
             // resets the cursor, so the content that follows goes on this slide.
             case h1: // Heading level 1
            	 label = element.getContent().getTextExtractor().toString();
                 henry = slideShow.createSlide();
            	 newSlide(label, henry);
            	 continue;
            case h2:
            	 label = element.getContent().getTextExtractor().toString();
            	 henry = slideShow.createSlide();
            	 newSlide(label, henry);
            	 continue;
            case h3:
            	 label= element.getContent().getTextExtractor().toString();
            	 henry = slideShow.createSlide();
            	 newSlide(label, henry);
            	 continue;
            case img: 
                // src is joined to the report directory, so only relative image paths resolve;
                // newImage adds the file as PNG whatever its type.
                String path = element.getAttributeValue("src");
                newImage(htmldirectory+path,slideShow, henry);    		
                continue;
            case table:
                // The column count is the larger of the th count and the widest row's td count.
                List<Element> headerRow = element
                    .getAllElements("th");
                int columnSize = headerRow.size();
                headerRow.clear();
                List<Element> rows = element.getAllElements("tr");
                for (Element row : rows) {
                    columnSize = Math.max(columnSize, row.getAllElements("td").size());
                }
                int rowSize = rows.size();
                // One array row per tr. Cells a shorter row lacks stay null, and a header row
                // holding only th cells has no td, so that whole row stays null and the th text is
                // not copied. Example: 3 th and rows with 2 and 4 td give a 2 by 4 array.
                String[][] tabletd = new String[rowSize][columnSize];
                int i = 0;
                for (Element row : rows) {
                    // WRITE ALL ROWS.
                	List<Element> td = row.getAllElements("td");
                	int j = 0;
                	for (Element col : td) {
                		String content = col.getContent()
                		.getTextExtractor().toString();
            			tabletd[i][j] = content;
                		j++;
                		}
                	i++;
                	} 
                // addTable may spread the table over several slides and returns the last one,
                // which becomes the current slide.
                henry = addTable(tabletd, columnSize, rowSize, henry, slideShow);
                continue;
            case hr:
            default:
            	continue;	
            }
           }
        return slideShow;
    }
    
    /**
     * Starts a continuation slide with the given slide's title in the same font as newSlide, and
     * moves the cursor to top 120, below the 100 used after a heading.
     */
    private Slide duplicateSlide(Slide slide, SlideShow slideShow) throws Exception {
    	Slide newSlide = slideShow.createSlide();
    	String title = slide.getTitle();
    	TextBox slidetitle = newSlide.addTitle();
    	slidetitle.setText(title);
    	RichTextRun run = slidetitle.getTextRun().getRichTextRuns()[0];
        run.setFontSize(25);
        run.setFontName("Impact");
        run.setAlignment(TextBox.AlignCenter);
        anchorPosition.top = 120;
        anchorPosition.left = 30;
    	return newSlide;
    }

    /**
     * Places the table on one or more slides, splitting its rows into pages of newpagerowsize rows
     * each; returns the slide holding the last page.
     */
    private Slide addTable(String[][] tabletd, int columnSize, int rowSize, Slide slide, SlideShow slideShow) throws Exception {
    	int slideY=507;
    	int padding=25;
    	int pageRowSize;
    	double totalwidth = 650;
    	int newpagerowsize = 11;   	
    	if (rowSize > 30) {
    		pageRowSize = 13;
    	} else { 
    		pageRowSize = rowSize;
    	}
        int limit;
        if(pageRowSize > 13){
        	limit = pageRowSize /2;
        } else {
        	limit = pageRowSize;
        }
        // If the rows that would fit here, at 25 points each from the current top, reach the
        // bottom limit of 507, the table starts on a continuation slide. Example: 10 rows at top
        // 300 gives 300 + 250 = 550, so a new slide is made. For 14 to 30 rows only half of them
        // are counted.
        if (anchorPosition.top + limit * padding >= slideY) {
        	slide = duplicateSlide(slide, slideShow);
        }
    	// Rows per page: over 30 rows uses 11, 14 to 30 rows splits into two halves rounded up,
    	// and 13 or fewer keeps the table whole. Example: 21 rows gives 11 per page, so pages of
    	// 11 and 10.
    	if (rowSize > 30) {
    		newpagerowsize=11;	
    	} else if (rowSize > 13) {
    		if (rowSize % 2 == 0) newpagerowsize = rowSize /2;
    		else newpagerowsize =(rowSize+1)/2;
    	} else {
    		newpagerowsize = rowSize;
    	}

    	// Total width: under 3 columns narrows to 450. Over 6 columns widens to 700, moves left to
    	// 5 and, with more than 9 rows, caps a page at 8 rows, overriding the split above.
    	if (columnSize < 3) totalwidth = 450;
    	if (columnSize > 6) {
    		totalwidth = 700;
    		anchorPosition.left = 5;
    		if (rowSize > 9) {
    		newpagerowsize = 8;
    		} else newpagerowsize = rowSize;
    	}
    	int times1=0;
    	// Page count is rows divided by rows per page, rounded up: 21 rows at 8 per page gives 3.
    	// An empty table gives 0 pages and adds nothing.
    	if (newpagerowsize > 0) times1 = (int) Math.ceil((double) rowSize / newpagerowsize );
    	
    	for(int pages=0; pages < times1; pages++) {
    		if (pages != 0) {
    			slide = duplicateSlide(slide, slideShow); //create a new Slide if the current slide is full
    		}
    		// This page holds rows firstLine up to lastLine exclusive, with lastLine clipped for
    		// the shorter last page. Example: page index 2 of 21 rows at 8 per page covers rows 16
    		// to 20.
    		int firstLine = newpagerowsize*pages;
    		int lastLine = newpagerowsize*(pages+1);
    		if (lastLine > rowSize)  lastLine = rowSize;
        	int width = (int) (totalwidth / columnSize);
    		Table table = new Table(lastLine - firstLine, columnSize);
    		// newH counts rows within this page's table, while rowN indexes the whole array.
    		int newH = 0;
            for (int rowN = firstLine; rowN < lastLine; rowN++) {
            		table.setRowHeight(newH, 25);
            	for (int colN = 0; colN < tabletd[rowN].length; colN++) {
            		TableCell cell = table.getCell(newH, colN);
            		// A null entry is a cell the row did not have; it is left empty.
            		if (tabletd[rowN][colN] != null) {
            			cell.setText(tabletd[rowN][colN]);
            			RichTextRun run = cell.getTextRun().getRichTextRuns()[0];
            			run.setFontName("Tahoma");
            			run.setFontSize(10);
            			cell.setVerticalAlignment(TextBox.AnchorMiddle);
            			cell.setHorizontalAlignment(TextBox.AlignCenter);
            		}
            			}
            		newH++;
            			}
            for (int colN = 0; colN < columnSize; colN++) {
            		table.setColumnWidth(colN, width);
            		}
            Double thickness=1.0; 
            Line border = table.createBorder();
            border.setLineColor(Color.black);
            border.setLineWidth(thickness);
            table.setAllBorders(border);
            slide.addShape(table);
            // The table is moved to the cursor after being added to the slide.
            table.moveTo(anchorPosition.left, anchorPosition.top);
            anchorPosition.top += rowSize * padding + 10;
    	}
    	return slide;
    }
    
    /**
     * Adds the image at the cursor in a fixed 600 by 325 box whatever its real size, then moves
     * the cursor 400 down; it never starts a new slide itself.
     */
    private void newImage(String path, SlideShow slideShow, Slide slide) throws Exception {
    	int idx = slideShow.addPicture(new File(path), Picture.PNG);
        Picture picslide = new Picture(idx);
        picslide.setAnchor(new Rectangle(anchorPosition.left, anchorPosition.top, 600, 325));
        slide.addShape(picslide);
        anchorPosition.top += 400;
    }
    
    /**
     * Adds a justified text box at the cursor. If the estimated end of the text passes top 350,
     * the box goes instead on a continuation slide below its title, and that slide is returned.
     */
    private Slide newParagraph(String paragraph, Slide slide, SlideShow slideShow) throws Exception {
        int top = anchorPosition.top;
        int size;
        // The cursor is advanced first and the box is placed at the saved old top, so the check
        // uses where the next shape would start.
        this.advanceAnchorForText(paragraph);
    	if (anchorPosition.top > 350) {
    		slide = duplicateSlide(slide, slideShow);
    		top = anchorPosition.top;
    		this.advanceAnchorForText(paragraph);
    	}
    	
        // The font drops from 12 to 10 points at 900 characters or more.
        if (paragraph.length() < 900) {
        	size = 12;
        } else {
        	size = 10;
        }
        TextBox txtbox = new TextBox();    
        txtbox.setText(paragraph);
        txtbox.setAnchor(new Rectangle(anchorPosition.left, top, 680, 100)); 
        RichTextRun run = txtbox.getTextRun().getRichTextRuns()[0];
        run.setFontSize(size);
        run.setFontName("Tahoma");
        run.setAlignment(TextBox.AlignJustify);
        slide.addShape(txtbox);
        return slide;
    }
    
    /**
     * Estimates text height from its character count alone: over 900 adds 120, under 100 adds 20,
     * under 200 adds 30, under 400 adds 45, under 600 adds 70, and 600 to 900 adds 100. Example:
     * 450 characters moves top by 70.
     */
    private void advanceAnchorForText(String content) {
        int textLength=content.length();
        if (textLength > 900) {
        	anchorPosition.top += 120;
        }
        else if (textLength < 100) {
        	anchorPosition.top += 20;
        }
        else if (textLength < 200) {
        	anchorPosition.top += 30;
        }
        else if (textLength < 400) {
        	anchorPosition.top += 45;
        }
        else if (textLength < 600) {
        	anchorPosition.top += 70;
        }
        else {
        	anchorPosition.top += 100;
        }
    }

    /**
     * Titles a freshly created slide in 25-point Impact and resets the cursor to top 100, left 30
     * for the content that follows.
     */
    private void newSlide(String text, Slide slide) {
        TextBox txtbox = slide.addTitle();
        txtbox.setText(text);
        RichTextRun run = txtbox.getTextRun().getRichTextRuns()[0];
        run.setFontSize(25);
        run.setFontName("Impact");
        run.setAlignment(TextBox.AlignCenter);
        anchorPosition.top = 100;
        anchorPosition.left = 30;
    }

    
    /**
     * Returns the first title element's text with character references decoded and whitespace
     * collapsed, or null when the page has no title.
     */
    private String getTitle(Source source) {
        final Element element = source.getFirstElement("title");
        if (element == null) {
            return null;
        } else {
            return CharacterReference.decodeCollapseWhiteSpace(element.getContent());
        }
        }

}
