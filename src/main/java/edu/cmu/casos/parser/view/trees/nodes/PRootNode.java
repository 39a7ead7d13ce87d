/*
 * Root node of a parser tree that also stores one optional details JPanel, set and returned
 * unchanged by its accessors.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import javax.swing.JPanel;

public class PRootNode
        extends ParserNode {
    JPanel detailsJPanel = null;


    public PRootNode(final String id, final String iconFName) {
        super(id, iconFName);
    }

    public void setDetailsJPanel(JPanel jp) {
        detailsJPanel = jp;
    }

    public JPanel getDetailsJPanel() {
        return detailsJPanel;
    }


}
