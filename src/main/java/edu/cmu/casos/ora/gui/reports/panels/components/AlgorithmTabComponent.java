/*
 * Shows each algorithm as a tab on the left of a scrolling JTabbedPane. Each tab's body is the
 * algorithm's parameter component, and its header is a TabComponent holding a checkbox and a
 * label. The ticked headers define the selected algorithms. Ticking or unticking a header switches
 * to that tab and enables or disables its component. initializeUserInterface builds every tab,
 * which creates and caches every component, and gives all headers one common size.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupParametersComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class AlgorithmTabComponent<AlgorithmGeneric> extends AbstractAlgorithmAndParameterSelector<AlgorithmGeneric> {
    private JPanel panel;
    private final JTabbedPane tabbedPane;

    public AlgorithmTabComponent(Component parent, AlgorithmGeneric[] algorithms) {
        super(parent, algorithms);
        tabbedPane = new JTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
    }

    public List<AlgorithmGeneric> getSelectedAlgorithms() {
        List<AlgorithmGeneric> list = new ArrayList<AlgorithmGeneric>();
        for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
            // Every tab added by addTab gets a TabComponent header, so this cast holds for all
            // tabs here.
            final TabComponent component = (TabComponent) tabbedPane.getTabComponentAt(i);
            if (component.isSelected()) {
                list.add(component.getAlgorithm());
            }
        }
        return list;
    }

    public void initializeUserInterface() {
        // Tracks the largest header width and height so every header gets the same preferred size;
        // headers of 80x20 and 120x24 would both become 120x24.
        int maxWidth = 0;
        int maxHeight = 0;

        for (AlgorithmGeneric algorithm : getAlgorithms()) {
            Dimension dimension =  addTab(algorithm, getParametersComponent(algorithm));
            maxWidth = Math.max(maxWidth, dimension.width);
            maxHeight = Math.max(maxHeight, dimension.height);
        }

        final Dimension maxSize = new Dimension(maxWidth, maxHeight);
        for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
          tabbedPane.getTabComponentAt(i).setPreferredSize(maxSize);
        }

        panel = new JPanel(new BorderLayout());
        panel.add(tabbedPane, BorderLayout.CENTER);
    }


    /**
     * Components start enabled even though each header's checkbox starts unticked; their state
     * changes only when a checkbox is clicked.
     */
    private Dimension addTab(AlgorithmGeneric algorithm, SubgroupParametersComponent<AlgorithmGeneric> component) {
        if (component != null) {
          component.setEnabled(true);
        }

        // The index is read before addTab so it names the new tab, where the custom header is then
        // placed. The header's preferred size is returned for the common sizing.
        final int index = tabbedPane.getTabCount();
        tabbedPane.addTab(algorithm.toString(), component);
        TabComponent tab = new TabComponent(tabbedPane, algorithm, index);
        tabbedPane.setTabComponentAt(index, tab);

        return tab.getPreferredSize();
    }

    /**
     * Private overload taking a tab index. Selecting the tab first brings the changed component
     * into view.
     */
    private void enableAlgorithmOptions(AlgorithmGeneric algorithm,  int tabIndex, boolean enable) {
        tabbedPane.setSelectedIndex(tabIndex);
        super.getParametersComponent(algorithm).setEnabled(enable);
    }

    public JPanel getPanel() { return panel; }

    /**
     * The tabbed pane has per-tab component that allows us to include a checkbox.
     */
    private class TabComponent extends Box {
        private final JLabel label;
        private final JCheckBox checkbox;
        private final JTabbedPane parent;
        private final AlgorithmGeneric algorithm;
        private final int tabIndex;

        public TabComponent(JTabbedPane parent, AlgorithmGeneric algorithm, int tabIndex) {
            super(BoxLayout.X_AXIS);
            this.checkbox = new JCheckBox();
            this.label = new JLabel(algorithm.toString());
            this.parent = parent;
            this.algorithm = algorithm;
            this.tabIndex = tabIndex;

            checkbox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // isSelected here is TabComponent's own method, giving the checkbox state
                    // after the click.
                    enableAlgorithmOptions(getAlgorithm(), getTabIndex(), isSelected());
                }
            });

            add(checkbox);
            add(label);

            WindowUtils.setOpaqueRecursive(this, false);
        }

        public boolean isSelected() { return checkbox.isSelected(); }

        /**
         * Overrides Component.getParent to return the tabbed pane given to the constructor.
         */
        public JTabbedPane getParent() { return parent; }
        public AlgorithmGeneric getAlgorithm() { return algorithm; }

        public int getTabIndex() {  return tabIndex; }
    }
}
