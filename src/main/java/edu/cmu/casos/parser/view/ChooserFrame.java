/*
 * Base window for choosing a resource that keeps a reference to the main frame and a file chooser.
 * It turns a selected resource-locator tree node into the main frame's active in-memory profile.
 * The constructor only titles the window; subclasses add content and show it.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.view.trees.nodes.PResourceLocatorFileNode;

import java.awt.Frame;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ChooserFrame extends JFrame {

    PMainFrame pFrame = null;

    public JFileChooser fc = new JFileChooser();



    public ChooserFrame(String frameName, PMainFrame pFrame) {
        super(frameName);
        this.pFrame = pFrame;
    }

    /**
     * Returns true only when the node was handed to the main frame. A null node shows a warning
     * dialog and returns false. A non-null node whose class is a subclass rather than exactly
     * PResourceLocatorFileNode returns false with no dialog.
     */
    public boolean nodeIsSelectedForLoading(PResourceLocatorFileNode lastSelectedFileNode) {
        String fName;
        System.out.println("In ChooserFrame.nodeIsSelectedForLoading()");
        if (lastSelectedFileNode != null) {
            lastSelectedFileNode.getUserObject();
            if (lastSelectedFileNode.getClass() == PResourceLocatorFileNode.class) {
                PResourceLocatorFileNode pn = lastSelectedFileNode;
                if (pn.isAHttpFile()) {
                    // HTTP nodes pass the fullPath field directly, while the jar and plain-file
                    // branches read the path through getFullPath().
                    pFrame.setupInMemoryProfileToActive(pn.userProfile, lastSelectedFileNode.toString(), pn.fullPath);
                    return true;
                } else {
                    if (pn.isAJarEntry()) {
                        fName = pn.getFullPath();
                        pFrame.setupInMemoryProfileToActive(pn.userProfile, lastSelectedFileNode.toString(), fName);
                        return true;
                    } else {
                        fName = pn.getFullPath();
                        pFrame.setupInMemoryProfileToActive(pn.userProfile, lastSelectedFileNode.toString(), fName);
                        return true;
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(new Frame(), "This is not a fully compatiable Profile file", "User Notice", JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }
}
