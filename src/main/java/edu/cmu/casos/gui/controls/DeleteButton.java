package edu.cmu.casos.gui.controls;

import com.jidesoft.icons.IconsFactory;

import edu.cmu.casos.ora.OraConstants;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A small button for deleting an item.  The button has no label text and
 * is instead configured with an icon image.
 */
public class DeleteButton extends JButton {
    /**
     * One icon, loaded from the ORA image folder, is shared by every delete button.
     */
    static final ImageIcon deleteIcon =
            new ImageIcon(OraConstants.IMAGE_FOLDER + "close_icon_16x16.png");

    /**
     * The default size of 16 matches the 16x16 source image.
     */
    public DeleteButton() {
        this(16);
    }

    public DeleteButton(int size) {
        // The shared icon is scaled to the requested size by the JIDE IconsFactory.
        super(IconsFactory.getScaledImage(null, deleteIcon, size, size));
        setPreferredSize(new Dimension(size, size));
        // Only the icon is drawn, with no border and no button background.
        setBorderPainted(false);
		setContentAreaFilled(false);
        setFocusPainted(true);
    }
}
