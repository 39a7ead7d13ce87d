/*
 * Builds a panel of vertical tabs, one per algorithm, where each tab header is a checkbox and each
 * tab body is a parameters control made by the subclass through createControl. initUI must run
 * before the other methods can do anything useful, since it creates the controls, fills
 * algorithmParametersControlMap and adds the tabs; initialize, validateParameters and
 * getSelectedAlgorithms all read that map or those tabs. Tabs and their controls start disabled,
 * and ticking a header enables that tab and its control and switches to it. Selection is read back
 * from the header checkboxes in tab order, and validation asks each selected control's
 * validateValues, stopping at the first failure with an error dialog.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public abstract class AlgorithmTabComponent<Algorithm> extends JPanel {
    private final Algorithm[] algorithms;
    private final JTabbedPane parameterTabs;
    /**
     * Filled only by addTab and keyed by algorithm, so algorithms that are equal would share one
     * entry, with the later control replacing the earlier one.
     */
    private final Map<Algorithm, AbstractParametersComponent> algorithmParametersControlMap;
    private String title;

    /**
     * Only stores the array and creates an empty tab pane; createControl is not called here, so no
     * tabs or controls exist until initUI runs.
     */
    public AlgorithmTabComponent(final Algorithm[] algorithms) {
        super(new BorderLayout());

        this.parameterTabs = new JTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
        this.algorithmParametersControlMap = new HashMap<Algorithm, AbstractParametersComponent>();
        this.algorithms = algorithms;
    }

    public abstract AbstractParametersComponent createControl(final Algorithm algorithm);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Passes the meta matrix to every control built by initUI; before initUI the map is empty and
     * this does nothing.
     */
    public void initialize(final MetaMatrix metaMatrix) {
        for (AbstractParametersComponent control: this.algorithmParametersControlMap.values())
            control.initialize(metaMatrix);
    }

    /**
     * Returns false after showing an error dialog when no header is ticked, or at the first
     * selected algorithm, in tab order, whose control rejects its values; algorithms after that
     * one are not checked.
     */
    public boolean validateParameters() {
        final List<Algorithm> selectedAlgorithms = this.getSelectedAlgorithms();

        if (selectedAlgorithms.isEmpty()) {
            final String message = "<html>Please select at least one algorithm.";
            JOptionPane.showMessageDialog(this, message, "No Algorithm Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        for (final Algorithm algorithm: selectedAlgorithms) {
            if (this.algorithmParametersControlMap.get(algorithm).validateValues())
                continue;

            final String message = "<html>The parameters for algorithm " + algorithm.toString() + " are incorrect.";
            JOptionPane.showMessageDialog(this, message, "Incorrect Parameters", JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }

    public List<Algorithm> getSelectedAlgorithms() {
        final List<Algorithm> list = new ArrayList<Algorithm>();

        // Every tab header was installed by addTab as a TabComponent, so the cast holds, and the
        // list follows tab order, which is the order of the constructor's array.
        for (int i = 0; i < this.parameterTabs.getTabCount(); i++) {
            final TabComponent tabComponent = (TabComponent) this.parameterTabs.getTabComponentAt(i);
            if (tabComponent.isSelected())
                list.add(tabComponent.getAlgorithm());
        }

        return list;
    }

    public List<String> getSelectedAlgorithmsAsStrings() {
        final List<String> list = new ArrayList<String>();

        for (final Algorithm algorithm: this.getSelectedAlgorithms()) {
            list.add(algorithm.toString());
        }

        return list;
    }

    public AbstractParametersComponent getParametersComponent(final Algorithm algorithm) {
        return this.algorithmParametersControlMap.get(algorithm);
    }

    /**
     * Meant to run once: each call appends a new tab per algorithm and replaces the map entries,
     * so a second call would duplicate the tabs.
     */
    public void initUI() {
        final Box controlBox = Box.createVerticalBox();

        // The title is shown only when setTitle was called before this method.
        if (this.getTitle() != null) {
            controlBox.add(WindowUtils.alignLeft(this.getTitle()));
            controlBox.add(Box.createVerticalStrut(5));
        }

        // Tracks the largest header checkbox size so every header gets the same preferred size and
        // the tab column lines up; for example, headers of 80x20 and 120x22 both become 120x22.
        int maxWidth = 0;
        int maxHeight = 0;

        for (final Algorithm algorithm: this.algorithms) {
            final AbstractParametersComponent control = this.createControl(algorithm);

            final Dimension preferredDimension = this.addTab(algorithm, control);
            maxWidth = Math.max(maxWidth, preferredDimension.width);
            maxHeight = Math.max(maxHeight, preferredDimension.height);
        }

        final Dimension dimension = new Dimension(maxWidth, maxHeight);

        for (int i = 0; i < this.parameterTabs.getTabCount(); i++) {
            final Component tabComponent = this.parameterTabs.getTabComponentAt(i);
            tabComponent.setPreferredSize(dimension);
        }

        controlBox.add(WindowUtils.alignLeft(this.parameterTabs));
        this.add(WindowUtils.alignLeft(controlBox), BorderLayout.CENTER);
    }

    private Dimension addTab(
            final Algorithm algorithm,
            final AbstractParametersComponent control) {
        // Both the control and its tab start disabled until the header checkbox is ticked.
        control.setEnabled(false);

        // Read before addTab, so it is the index the new tab is about to get; tabs are only
        // appended, so the index stays valid for the TabComponent.
        final int tabIndex = this.parameterTabs.getTabCount();

        this.algorithmParametersControlMap.put(algorithm, control);

        this.parameterTabs.addTab(algorithm.toString(), control);
        this.parameterTabs.setEnabledAt(tabIndex, false);

        final TabComponent label = new TabComponent(this.parameterTabs, algorithm, tabIndex);
        label.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        final TabComponent parent = (TabComponent) e.getSource();
                        enableAlgorithmOptions(parent.getAlgorithm(), parent.getTabIndex(), parent.isSelected());
                    }
                });

        // Replaces the plain tab title with the checkbox, which becomes the clickable header.
        this.parameterTabs.setTabComponentAt(tabIndex, label);

        return label.getPreferredSize();
    }

    private void enableAlgorithmOptions(
            final Algorithm algorithm,
            final int tabIndex,
            final boolean enabled) {
        // The tab is switched to on both tick and untick, after its enabled state is set.
        this.parameterTabs.setEnabledAt(tabIndex, enabled);
        this.parameterTabs.setSelectedIndex(tabIndex);

        // Through AbstractParametersComponent.setEnabled, this also reaches nested Box and JPanel
        // children of the control.
        this.algorithmParametersControlMap.get(algorithm).setEnabled(enabled);
    }

    /**
     * Checkbox used as a tab header that remembers the algorithm and tab index it stands for; it
     * starts unticked.
     */
    private class TabComponent extends JCheckBox {
        private final JTabbedPane parent;
        private final Algorithm algorithm;
        private final int tabIndex;

        public TabComponent(
                final JTabbedPane parent,
                final Algorithm algorithm,
                final int tabIndex) {
            super(algorithm.toString(), false);
            
            this.parent = parent;
            this.algorithm = algorithm;
            this.tabIndex = tabIndex;

            this.setOpaque(false);
        }

        public JTabbedPane getParent() {
            return parent;
        }

        public Algorithm getAlgorithm() {
            return algorithm;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    /**
     * Base for the subclass parameter panels, giving 7-pixel padding, a BorderLayout, and a
     * setEnabled that cascades into child containers.
     */
    public abstract class AbstractParametersComponent extends JComponent implements IParametersComponent<Algorithm> {
        private final Algorithm algorithm;

        public AbstractParametersComponent(final Algorithm algorithm) {
            this.algorithm = algorithm;
            this.setBorder(new EmptyBorder(7, 7, 7, 7));
            this.setLayout(new BorderLayout());
        }

        public Algorithm getAlgorithm() {
            return algorithm;
        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * Does nothing unless a subclass overrides it.
         */
        public void initialize(MetaMatrix metaMatrix) {}

        @Override
        public void setEnabled(boolean enable) {
            super.setEnabled(enable);
            this.setChildrenEnabled(this, enable);
        }

        /**
         * Recurses only into Box and JPanel children; the children of any other container keep
         * their own enabled state.
         */
        private void setChildrenEnabled(final JComponent parent, final boolean enabled) {
            for (int i = 0; i < parent.getComponentCount(); i++) {
                final Component child = parent.getComponent(i);

                child.setEnabled(enabled);

                if ((child instanceof Box) || (child instanceof JPanel))
                    this.setChildrenEnabled((JComponent) child, enabled);
            }
        }
    }

    /**
     * validateValues drives validateParameters, and initialize receives the meta matrix passed to
     * the tab panel.
     */
    public interface IParametersComponent<Algorithm> {
        public JComponent getComponent();

        public Algorithm getAlgorithm();

        public boolean validateValues();

        public void initialize(MetaMatrix metaMatrix);
    }
}
