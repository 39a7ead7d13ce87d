/*
 * A multiple-page dialog pane with its own banner, a status line, and a grid layout built by
 * configureLayout. The library's layoutComponents hook is routed to configureLayout.
 * configureLayout can be called again whenever the page list changes, because it clears the pane
 * first and hides the page index when exactly one page is listed. The banner title, subtitle and
 * status text are set through setters on the shared banner and label fields.
 */
package edu.cmu.casos.Utils.dialogs;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialogPane;

import edu.cmu.casos.Utils.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class CustomMultiplePageDialogPane extends MultiplePageDialogPane {
    private final JLabel statusBar = new JLabel();
    private final BannerPanel bannerPanel = new BannerPanel() {
        // Overridden to return 0, so the subtitle gets no indent.
        public int getSubTitleIndent() {
            return 0;
        }
    };

    CustomMultiplePageDialogPane() {
        bannerPanel._textPanel.setBorder(null);
        bannerPanel.setOpaque(false);
    }

    public void setBannerPanelTitle(final String text) {
        bannerPanel.setTitle(text);
    }

    public void setBannerPanelSubTitle(final String text) {
        bannerPanel.setSubtitle(text);
    }

    public void setStatusText(final String text) {
        statusBar.setText(text);
    }

    @Override
    protected ListCellRenderer createListCellRenderer() {
        return super.createListCellRenderer();
    }

    public JComponent createBannerPanel() {
        return bannerPanel;
    }

    protected void layoutComponents(final Component banner, final Component indexPanel, final ButtonPanel buttonPanel) {
        // Uses the pane's own index and pages panels rather than the indexPanel argument.
        configureLayout(banner, getIndexPanel(), getPagesPanel(), buttonPanel);
    }

    public void setCurrentPage(final MultiplePageCasosDialog.Page page) {
        super.setCurrentPage(page);
    }

    public void configureLayout() {
        configureLayout(getBannerPanel(), getIndexPanel(), getPagesPanel(), getButtonPanel());
    }

    public void configureLayout(final Component banner, final Component indexPanel, final Component pagesPanel,
            final ButtonPanel buttonPanel) {
        // Clearing first makes repeated calls replace the layout rather than add a second copy of
        // each component.
        removeAll();
        final int gap = 5;
        // Columns are a 5 pixel margin, the index at preferred width, the pages filling the rest,
        // and a 5 pixel margin. Rows are a 5 pixel margin, the banner, the pages filling, the
        // status and buttons, and a 3 pixel margin.
        final double[][] sizes = {
            {gap, TableLayout.PREFERRED, TableLayout.FILL, gap},
            {gap, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 3}
        };
        final TableLayout tableLayout = new TableLayout(sizes);
        tableLayout.setHGap(gap);
        tableLayout.setVGap(gap);
        setLayout(tableLayout);

        if (banner != null) {
            add(banner, "1,1,2,1");
        }

        // A single page needs no index panel
        if (this.getPageList().getSize() == 1) {
            // With exactly one page, the pages panel spans both columns (cells 1,2 to 2,2). With
            // zero or several pages, the index panel takes column 1.
            add(pagesPanel, "1,2,2,2");
        } else {
            add(indexPanel, "1,2");
            add(pagesPanel, "2,2");
        }

        if (buttonPanel != null) {
            // The status label is left-aligned in a filling column and the buttons are
            // right-aligned in a preferred-width column, both vertically centered.
            final double[][] c = {
                {
                    TableLayout.FILL, TableLayout.PREFERRED
                },
                {
                    TableLayout.PREFERRED
                }
            };
            final TableLayout layout = new TableLayout(c);
            final JPanel statusPanel = new JPanel(layout);
            statusPanel.add(statusBar, "0,0,l,c");
            statusPanel.add(buttonPanel, "1,0,r,c");
            WindowUtils.setOpaqueRecursive(statusPanel, false);
            add(statusPanel, "1,3,2,3");
        }
    }
}
