/*
 * Non-modal dialog that displays one image at its full size inside a scroll pane and makes itself
 * visible as soon as it is constructed.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ImagePopup extends CasosDialog {
    private BufferedImage img;
    public ImagePopup(JFrame parent, PreferencesModel model, BufferedImage i){
        super(parent, false, model);
        // img must be assigned before initialize runs, because initialize wraps it in the label.
        img = i;
        this.setLayout(new BorderLayout());
        initialize();
        setVisible(true);
    }

    private void initialize(){
        JLabel label = new JLabel(new ImageIcon(img));
        this.add(new JScrollPane(label), BorderLayout.CENTER);
    }
    
    protected void setDefaultBounds() {
        setBounds(120, 130, 500, 200);
    }
}
