// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): how a cell looks.
package net.sf.jeppers.grid;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;

public interface CellStyle {
    Color getBackgroundColor();
    void setBackgroundColor(Color color);
    Color getForegroundColor();
    void setForegroundColor(Color color);
    Font getFont();
    void setFont(Font font);
    Format getFormat();
    void setFormat(Format format);
    int getHorizontalAlignment();
    void setHorizontalAlignment(int alignment);
    int getVerticalAlignment();
    void setVerticalAlignment(int alignment);
}
