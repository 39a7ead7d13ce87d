/*
 * Panel with no content. Its release and refresh do nothing, and its validation always returns
 * true.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import javax.swing.JPanel;

class ReplicationAddPanel extends JPanel {

    public void release() {
    }

    public boolean validateUserInput() {
        return true;
    }

    public void updatePanel() {
    }
}
