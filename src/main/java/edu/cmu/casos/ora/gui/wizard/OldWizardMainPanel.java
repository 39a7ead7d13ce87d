/*
 * Older wizard container that shows one OldWizardSubPanel at a time and links a list of sub-panels
 * into a back/next chain. chainPanels must run before the user navigates, because each sub-panel
 * moves along the previous and next links it sets.
 */
package edu.cmu.casos.ora.gui.wizard;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class OldWizardMainPanel extends JPanel {
    private java.awt.Window parent;
    private OldWizardSubPanel currentPanel;

    public OldWizardMainPanel(java.awt.Window parent) {
        this.parent = parent;
        this.setLayout(new BorderLayout());
    }

    public java.awt.Window getParentWindow() {
        return parent;
    }

    /**
     * onSetCurrentPanel runs before the swap. onSetDefaultFocus runs after validate, so focus is
     * requested on a laid-out component.
     */
    public void setCurrentPanel(OldWizardSubPanel panel) {
        panel.onSetCurrentPanel();
        currentPanel = panel;
        removeAll();
        add(panel);
        validate();
        repaint();
        panel.onSetDefaultFocus();
    }

    public OldWizardSubPanel getCurrentPanel() {
        return currentPanel;
    }

    /**
     * For three panels, the first gets Back disabled and only a next link, the middle gets both
     * links, and the last gets Finish text and only a previous link. A one-element list is both
     * first and last, so it gets no links.
     */
    public static void chainPanels(List<OldWizardSubPanel> list)
    {
        for (int i = 0; i < list.size(); i++) {
            OldWizardSubPanel panel = list.get(i);
            panel.onChainPanel();

            boolean isFirstPanel = (i == 0);
            boolean isFinalPanel = (i == list.size() - 1);

            panel.setIsFirstPanel(isFirstPanel);
            panel.setIsLastPanel(isFinalPanel);
            if (!isFirstPanel) {
                panel.setPreviousPanel(list.get(i - 1));
            }
            if (!isFinalPanel) {
                panel.setNextPanel(list.get(i + 1));
            }
        }
    }
}
