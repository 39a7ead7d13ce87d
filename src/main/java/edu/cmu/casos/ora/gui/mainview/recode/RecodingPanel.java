/*
 * Builds one tab per Tab constant, keeps each tab's panel in a map, and answers getRecoding and
 * validateComponents from the panel of the selected tab. A selected index is turned into a Tab by
 * ordinal, so the tab order must match the enum order. Validation runs the panel's own checks,
 * then builds its Recoding and rejects overlapping intervals, showing any exception's message in a
 * dialog.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Tabbed panel offering the recoding options; validates and returns
 * the recoding of the selected tab.
 */
public class RecodingPanel extends JPanel {

  private JTabbedPane tabbedPane = new JTabbedPane();

  private Map<Tab, JPanel> tabbedPaneMap = new HashMap<Tab, JPanel>();

  private BinarizeRecodingPanel binarizeRecodingPanel;
  private RecodeListControl customRecodingPanel;
  private CreateCategoryGraphsPanel createCategoryGraphsPanel;

  public RecodingPanel() {
    super(new BorderLayout());
    initialize();
  }

  public void initialize() {
    // Tabs are added in enum order, so every constant must produce a panel or later indices would
    // map to the wrong Tab.
    for (final Tab tab : Tab.values()) {
      JPanel panel = null;
      switch (tab) {
      case BINARIZE_RECODING:
        binarizeRecodingPanel = new BinarizeRecodingPanel();
        binarizeRecodingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel = binarizeRecodingPanel;
        break;
      case CUSTOM_RECODING:
        customRecodingPanel = new RecodeListControl();
        customRecodingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));
        panel = customRecodingPanel;
        break;
      case CREATE_CATEGORY_GRAPHS:
	    createCategoryGraphsPanel = new CreateCategoryGraphsPanel();
	    createCategoryGraphsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    panel = createCategoryGraphsPanel;
	    break;
      }

      if (panel != null) {
        tabbedPaneMap.put(tab, panel);
        // Only add a scroll pane to the non-recoding panels.
        tabbedPane.addTab(tab.title, tab == Tab.CUSTOM_RECODING ? panel : new JScrollPane(panel));
      }
    }
    add(tabbedPane, BorderLayout.CENTER);
  }

  private Tab getSelectedTab() {
    int index = this.tabbedPane.getSelectedIndex();
    // -1 means no tab is selected; otherwise the index is used as the Tab ordinal.
    return (index == -1) ? null : Tab.values()[index];
  }

  private IRecodingPanel getSelectedRecodingPanel() {
    Tab selectedTab = getSelectedTab();
    // Each tab's panel is cast to IRecodingPanel, so a panel that does not implement it fails here
    // with a ClassCastException.
    return (selectedTab == null) ? null : (IRecodingPanel) tabbedPaneMap.get(selectedTab);
  }

  public Recoding getRecoding() throws Exception {
    // Builds a new Recoding from whichever tab is selected when called.
    return getSelectedRecodingPanel().getRecoding();
  }

  public boolean validateComponents(JComponent parent) {
    IRecodingPanel panel = getSelectedRecodingPanel();
    // With no tab selected there is nothing to check and validation passes.
    if (panel != null) {
      if (!panel.validateControls(parent)) {
        return false;
      }
      try {
        Recoding rcd = panel.getRecoding();
        // Overlaps are checked on the assembled Recoding, since the controls only validate their
        // own fields, e.g. a lower tail up to 5 and a list rule [3, 8] are caught here.
        if (!rcd.validateDisjoint()) {
          JOptionPane.showMessageDialog(parent, "<html>The intervals for the rules overlap."
              + "<br>Please check the intervals.", "Overlapping Intervals",
              JOptionPane.ERROR_MESSAGE);
          return false;
        }
      } catch (Exception ex) {
        // Any exception from building the Recoding is reported by its message and fails
        // validation.
        JOptionPane.showMessageDialog(parent, "<html>There was an error:<br>" + ex.getMessage(),
            "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }

  public static void main(String[] args) throws Exception {
    JFrame frame = new JFrame("Test");
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    WindowUtils.setNativeLookAndFeel();

    RecodingPanel control = new RecodingPanel();

    WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
    panel.add(control);

    frame.add(WindowUtils.createNorthPanel(panel), BorderLayout.CENTER);

    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  enum Tab {
    /**
     * Declaration order sets both the tab order and the index-to-Tab mapping; title is the tab
     * label.
     */
    CUSTOM_RECODING("Recode links"), CREATE_CATEGORY_GRAPHS("Recode to new networks"), BINARIZE_RECODING("Recode to binary");

    String title;

    Tab(String title) {
      this.title = title;
    }

    @Override
    public String toString() {
      return title;
    }
  }
}
