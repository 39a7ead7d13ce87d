/*
 * Swing panel that draws a word cloud: each repaint fills the whole panel with the background
 * colour, then asks every Word in the controller's map to paint itself with the panel's font name
 * and min/max font sizes. The font name is read from the preferences model at construction and
 * written back whenever it is changed. setController must be called before the first paint,
 * because paint reads the controller without a null check.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Collection;

import javax.swing.JPanel;

public class CloudPanel extends JPanel {

	private WordCloudController controller;
	private Color backgroundColor = Color.white;
	private int fontSizeMin = 7;
	private int fontSizeMax = 20;	
	private String fontName = "Tahoma";
	private PreferencesModel pModel;
	
	private static String FONT_NAME_KEY = "Word Cloud Font:";
	
	public CloudPanel(PreferencesModel pModel) {
		this.pModel = pModel;
		// A null lookup keeps the built-in default font name.
		String sFontName = pModel.getStringValue(FONT_NAME_KEY);
		if (sFontName != null) {
			fontName = sFontName;
		}
	}

	public void setController(WordCloudController controller) {
		this.controller = controller;
	}
	
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);		
		
		int width = getWidth();
		int height = getHeight();
		
		g2d.setColor(backgroundColor);
		// Clearing first matters: paint is overridden directly, so nothing else erases the
		// previous frame.
		g2d.fillRect(0, 0, width, height);
		// Words with no TextLayout yet (calculateMetrics not run) draw nothing.
		Collection<Word> words = controller.getWords().values(); 
		for (Word word : words) {
			word.paint(g2d, fontName, fontSizeMin, fontSizeMax);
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
		
		// Store it as a preference, so that it'll be our default font next time
		pModel.setStringValue(FONT_NAME_KEY, fontName);
	}
	
	
}
