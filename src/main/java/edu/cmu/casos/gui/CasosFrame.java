/*
 * Extends JFrame to restore the window's placement through WindowLocationManager and to remember
 * split pane divider positions in a PreferencesModel. addSplitPaneListener ties a panel to its
 * split pane and makes the frame listen for that panel's resizes. Each resize stores the panel's
 * width or height under the pane name plus " location", and restorePreferredLocation reads those
 * values back. A shared static icon is applied to frames created after it is set.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.gui.util.SwingHacks;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * This is a wrapper for JFrame to provide additional abstractions.
 */
public class CasosFrame extends JFrame implements ComponentListener {
    private static Image iconImage;

    private final WindowLocationManager locationManager;
    private final PreferencesModel preferencesModel;
    /**
     * Both tables map each registered panel to its split pane with the same entries; the first is
     * used to look up a resized panel, the second to walk all panes on restore.
     */
    private Hashtable<JComponent, JSplitPane> splitPanePanelTable = new Hashtable<JComponent, JSplitPane>();
    private Hashtable<JComponent, JSplitPane> splitPaneNameTable = new Hashtable<JComponent, JSplitPane>();

    public CasosFrame(PreferencesModel preferencesModel) {
        super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        this.preferencesModel = preferencesModel;

        this.locationManager = new WindowLocationManager(this, preferencesModel);
        if (iconImage != null) {
            super.setIconImage(iconImage);
        }
    }

    public PreferencesModel getPreferencesModel() {
        return this.preferencesModel;
    }

    /**
     * Disposes when the close operation is DISPOSE_ON_CLOSE, the default set in the constructor,
     * and otherwise only hides the frame.
     */
    public void close() {
        switch (getDefaultCloseOperation()) {
            case JFrame.DISPOSE_ON_CLOSE:
                dispose();
                break;
            default:
                setVisible(false);
                break;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        SwingHacks.cleanupJPopupMenuGlobal();
    }

    /**
     * Only registrations made through addSplitPaneListener before this call are restored. The
     * frame also listens to its own resizes here, which componentResized ignores because a JFrame
     * is not a JComponent.
     */
    public void restorePreferredLocation() {
        locationManager.init();
        addComponentListener(this);

        // restore split pane location
        Enumeration e = splitPaneNameTable.keys();
        while (e.hasMoreElements()) {
            JSplitPane splitPane = splitPaneNameTable.get(e.nextElement());
            String name = splitPane.getName();
            // For a pane named left with a stored 250, the key is "left location" and the divider
            // moves to 250.
            Integer oValue = preferencesModel.getIntegerValue(name + " location");
            if (oValue != null) {
                splitPane.setDividerLocation(oValue.intValue());
            }
        }
    }

    public void componentHidden(ComponentEvent event) {
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentResized(ComponentEvent event) {
        Component c = (Component) event.getSource();
        String name = c.getName();
        int height = c.getSize().height;
        int width = c.getSize().width;
        Object oValue = null;

        if ((c instanceof JComponent) == false) return;

        JSplitPane splitPane = splitPanePanelTable.get((JComponent) c);
        name = splitPane.getName();
        if (name != null) {
            // A horizontal split stores the panel's width and a vertical split its height; for a
            // 300 by 400 panel that is 300 or 400.
            if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                preferencesModel.setIntegerValue(name + " location", width);
            } else {
                preferencesModel.setIntegerValue(name + " location", height);
            }
        } else {
            throw new Error("WindowListener: name must be set using setName()");
        }
    }

    public void componentShown(ComponentEvent event) {
    }

    public void addSplitPaneListener(JSplitPane splitPane, JComponent panel, String name) {
        splitPane.setName(name);
        splitPanePanelTable.put(panel, splitPane);
        splitPaneNameTable.put(panel, splitPane);
        panel.addComponentListener(this);
    }

    public static void setSharedIconImage(Image iconImage) {
        CasosFrame.iconImage = iconImage;
    }

    public static Image getSharedIconImage() {
        return CasosFrame.iconImage;
    }

}
