package edu.cmu.casos.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * The font chooser's preview: centred sample text, black on white.
 */
class FontLabel extends JLabel {
	/**
	 * Explicit black on white keeps the preview independent of the window's colour settings. The
	 * preferred size is 120 by 50 pixels.
	 */
	FontLabel(String text) {
		super(text, SwingConstants.CENTER);
		// A JLabel paints its background only when opaque.
		setOpaque(true);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		setBorder(new LineBorder(Color.GRAY));
		setPreferredSize(new Dimension(120, 50));
	}
}
