package edu.cmu.casos.gui.keyset.view.dropdown;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The popup that appears when the dropdown editor is activated. Shows the
 * editor panels in tabs above the Apply and Cancel buttons.
 */
class DropdownEditorPopup extends JidePopup {

    /**
     * Reused across shows. initialize rebuilds its tabs each time.
     */
    private JideTabbedPane tabbedpane = new JideTabbedPane();


    /**
     * Configures the popup behaviour and content.
     *
     * @param owner - the component that the popup would be attached to.
     */
    DropdownEditorPopup(Component owner, JPanel buttonPanel) {
        // The popup stays in place but can be resized from the gripper at the bottom. It starts at
        // 250 by 400 pixels.
        setFocusable(true);
        setResizable(true);
        setMovable(false);
        setPreferredPopupSize(new Dimension(250, 400));
        setGripperLocation(SwingConstants.SOUTH);
        configure(buttonPanel);
    }

    /**
     * Fill the tabbed panes with contents.
     * @param statisticsPanel the statistics tab.
     * @param selectionPanel the tab for selection lists.
     * @param filterPanel the tab for custom filter inputs.
     * @param editorPanel the tab for attribute name, type, num values.
     */
    public void initialize(JPanel statisticsPanel, JPanel selectionPanel, JPanel filterPanel, JPanel editorPanel) {
        // Old tabs are removed first so tabs from a previously shown column do not remain. Tab
        // order is Overview, Select, Filter, Edit.
        tabbedpane.removeAll();
        if (statisticsPanel != null) tabbedpane.addTab("Overview", statisticsPanel);
        if (selectionPanel != null) tabbedpane.addTab("Select", selectionPanel);
        if (filterPanel != null) tabbedpane.addTab("Filter", filterPanel);
        // Wrapping keeps the editor at its preferred height at the top of the tab instead of
        // stretching it.
        if (editorPanel != null) tabbedpane.addTab("Edit", WindowUtils.createNorthPanel(editorPanel));

        // focus the selection panel by default
        setDefaultFocusComponent(selectionPanel);
    }


    /**
     * Set up content and the tabbed panes.
     * @param buttonPanel the Apply and Cancel buttons.
     */
    private void configure(JPanel buttonPanel) {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // If only one tab is present, its tab header is hidden.
        tabbedpane.setHideOneTab(true);
        content.add(tabbedpane, BorderLayout.CENTER);
        // The Apply and Cancel buttons stay below the tabs whichever tab is selected.
        content.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(content);
    }
}
