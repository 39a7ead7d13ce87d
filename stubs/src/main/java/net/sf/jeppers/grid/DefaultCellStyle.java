// Stand-in for the jeppers grid (net.sf.jeppers.grid, not served): a plain cell style.
package net.sf.jeppers.grid;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;

import javax.swing.SwingConstants;

public class DefaultCellStyle implements CellStyle {
    private Color backgroundColor = Color.WHITE;
    private Color foregroundColor = Color.BLACK;
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Format format;
    private int horizontalAlignment = SwingConstants.LEFT;
    private int verticalAlignment = SwingConstants.CENTER;

    public Color getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(Color color) { backgroundColor = color; }
    public Color getForegroundColor() { return foregroundColor; }
    public void setForegroundColor(Color color) { foregroundColor = color; }
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; }
    public Format getFormat() { return format; }
    public void setFormat(Format format) { this.format = format; }
    public int getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(int alignment) { horizontalAlignment = alignment; }
    public int getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(int alignment) { verticalAlignment = alignment; }
}
