/*
 * Scrollable canvas for the word cloud. An inner JPanel's paint is overridden to draw every word
 * the controller holds, and it grows that panel whenever a word is drawn past its edge, so the
 * scroll pane can reach it. The font name is persisted through PreferencesModel under a fixed key.
 * The font-size bounds kept here are passed into each Word.paint call. The controller must be set
 * before the first paint.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.util.PreferencesModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CloudPanel extends JScrollPane {

    private Color backgroundColor = Color.white;
    private int fontSizeMin = 7;
    private int fontSizeMax = 20;
    private String fontName = "Tahoma";
    private WordCloudController controller;
    private JPanel contentPanel;
    private PreferencesModel pModel;
    private static String FONT_NAME_KEY = "Word Cloud Font:";

    public CloudPanel(PreferencesModel pModel) {
        super();
        this.pModel = pModel;
        // Overriding paint rather than paintComponent replaces all drawing of this panel with
        // paintInternal.
        contentPanel = new JPanel() {

            @Override
            public void paint(Graphics g) {
                paintInternal(g);
            }
        };

        this.setViewportView(contentPanel);
        // Keeps the default font when no preference is stored under the key.
        String fontTemp = pModel.getStringValue(FONT_NAME_KEY);
        if (fontTemp != null) {
            fontName = fontTemp;
        }
    }

    public void setController(WordCloudController controller) {
        this.controller = controller;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    /**
     * Do the actual painting of the word cloud
     * @param g, graphics
     */
    public void paintInternal(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = contentPanel.getWidth();
        int h = contentPanel.getHeight();
        g2.setColor(backgroundColor);
        // Clears the whole visible area before any word is drawn.
        g2.fillRect(0, 0, w, h);
        // The values are cast through a raw Collection; any value that is not a Word throws
        // ClassCastException in the loop.
        Collection<Word> wordList = (Collection<Word>) (Collection) controller.getWords().values();
        for (Word w2 : wordList) {
            Rectangle2D r = w2.paint(g2, fontName, fontSizeMin, fontSizeMax);
            // Word.paint returns null for hidden words and for words without computed metrics, so
            // those never resize the panel.
            if (r != null) {
                boolean resized = false;
                int newWidth = contentPanel.getWidth();
                int newHight = contentPanel.getHeight();
                // Example: a 400 px wide panel and a word ending at maxX 430.7 give newWidth 430,
                // because the cast truncates.
                if (r.getMaxX() > contentPanel.getWidth()) {
                    resized = true;
                    newWidth = (int) r.getMaxX();
                }
                if (r.getMaxY() > contentPanel.getHeight()) {
                    resized = true;
                    newHight = (int) r.getMaxY();
                }

                // Grow the content panel so the word fits
                if (resized) {
                    // The preferred size is what the scroll pane uses for its scroll range;
                    // minimum and current size are set to the same value.
                    contentPanel.setMinimumSize(new Dimension(newWidth, newHight));
                    contentPanel.setSize(new Dimension(newWidth, newHight));
                    contentPanel.setPreferredSize(new Dimension(newWidth, newHight));
                }
            }
        }

    }

    public int getFontSizeMin() {
        return fontSizeMin;
    }

    public void setFontSizeMin(int fontSizeMin) {
        this.fontSizeMin = fontSizeMin;
    }

    public int getFontSizeMax() {
        return fontSizeMax;
    }

    public void setFontSizeMax(int fontSizeMax) {
        this.fontSizeMax = fontSizeMax;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        // Stores the choice so the next CloudPanel constructed from this PreferencesModel starts
        // with it.
        pModel.setStringValue(FONT_NAME_KEY, fontName);
    }
}
