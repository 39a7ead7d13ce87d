/*
 * Watches a file chooser and, whenever its selected file changes, loads that file as an image,
 * scales it to fit a SIZE-pixel square and repaints to show it.
 */
package edu.cmu.casos.visualizer.touchgraph;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows a thumbnail of the selected image file.
 */
public class ImagePreviewer extends JComponent implements PropertyChangeListener {
    private static final int SIZE = 150;
    private Image thumbnail;

    public ImagePreviewer() {
        setPreferredSize(new Dimension(SIZE, SIZE));
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) return;
        File file = (File) e.getNewValue();
        // Cleared first, so a directory, a null file or an unreadable file blanks the preview
        // instead of leaving the old image.
        thumbnail = null;
        if (file != null && file.isFile()) {
            ImageIcon icon = new ImageIcon(file.getPath());
            // A file that cannot be read as an image has no positive width, so it leaves the
            // thumbnail null.
            if (icon.getIconWidth() > 0) {
                // The longer side is scaled to SIZE, and -1 keeps the aspect ratio: 300x200
                // becomes 150x100, and 200x300 becomes 100x150.
                thumbnail = icon.getIconWidth() > icon.getIconHeight()
                        ? icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_DEFAULT)
                        : icon.getImage().getScaledInstance(-1, SIZE, Image.SCALE_DEFAULT);
            }
        }
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (thumbnail != null) {
            g.drawImage(thumbnail, 0, 0, this);
        }
    }
}
