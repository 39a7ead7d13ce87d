/*
 * Counts pages during PDF writing and, when writePageNumber is set, draws that count at the lower
 * right of each page. The writer's page events drive it: opening resets the counter, each page
 * start advances it, and each page end draws it.
 */
package edu.cmu.casos.ora.gui.reports;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

class HeaderFooter extends PdfPageEventHelper {
     boolean writePageNumber = false;
 
     int pagenumber;
 
    public boolean isWritePageNumber() {
        return writePageNumber;
    }

    public void setWritePageNumber(boolean writePageNumber) {
        this.writePageNumber = writePageNumber;
    }
    
    public int getPagenumber() {
        return pagenumber;
    }

    public void setPagenumber(int pagenumber) {
        this.pagenumber = pagenumber;
    }
    
    public HeaderFooter() {
    }
 
        @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        // Starting at -1 makes the first onStartPage give 0, so the first page is labeled 0 and
        // the third page 2.
        pagenumber = -1;
    }
 
        public void onChapter(PdfWriter writer, Document document,
            float paragraphPosition, Paragraph title) {
        }

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            pagenumber++;
        }
 
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getPageSize();
 
            // The rectangle is rebuilt at origin 0,0 with the page's width and height, so the
            // number sits 30 points in from the right edge and 20 points up from the bottom.
            rect = new Rectangle(0, 0, rect.getWidth(), rect.getHeight());
            if (isWritePageNumber()) {
                ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_RIGHT, new Phrase(String.format("%d", pagenumber)), rect.getRight() - 30, rect.getBottom() + 20, 0);
            }
        }
}
