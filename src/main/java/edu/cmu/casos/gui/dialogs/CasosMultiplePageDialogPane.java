/*
 * JIDE multi-page dialog pane whose banner, page index, page area and buttons are placed by a
 * single TableLayout that can be rebuilt at any time. The base class calls layoutComponents during
 * setup, and that call is redirected to configureLayout. Callers may call configureLayout() again
 * after changing the page list; it removes every child and re-adds them. One shared banner
 * instance holds the title and subtitle, and a status label sits to the left of the buttons. main
 * builds a plain two-page pane as a standalone demo.
 */
package edu.cmu.casos.gui.dialogs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialogPane;
import com.jidesoft.dialog.PageList;

import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class CasosMultiplePageDialogPane extends MultiplePageDialogPane {
    /**
     * Shown on the left of the button row; setStatusText writes into it.
     */
    private final JLabel statusBar = new JLabel();
    private final BannerPanel bannerPanel = new BannerPanel() {
        // A subtitle indent of 0 lines the subtitle up with the title.
        public int getSubTitleIndent() {
            return 0;
        }
    };

    CasosMultiplePageDialogPane() {
        // Removing the text panel's border and making the banner non-opaque lets the pane's own
        // background show through.
        bannerPanel._textPanel.setBorder(null);
        bannerPanel.setOpaque(false);
    }

    public void setBannerPanelTitle(String text) {
        bannerPanel.setTitle(text);
    }

    public void setBannerPanelSubTitle(String text) {
        bannerPanel.setSubtitle(text);
    }

    public void setStatusText(String s) {
        statusBar.setText(s);
    }

    @Override
    protected ListCellRenderer createListCellRenderer() {
        return super.createListCellRenderer();
    }

    @Override
    public JComponent createBannerPanel() {
        // Returns the same instance every time, so the title and subtitle setters always affect
        // the banner that is in the layout.
        return bannerPanel;
    }

    @Override
    protected void layoutComponents(Component bannerPanel, Component indexPanel, ButtonPanel accessoryPanel) {
        // The indexPanel argument is ignored in favour of getIndexPanel(), and the accessory panel
        // takes the button-panel slot.
        configureLayout(bannerPanel, getIndexPanel(), getPagesPanel(), accessoryPanel);
    }

    public void setCurrentPage(MultiplePageCasosDialog.Page page) {
        super.setCurrentPage(page);
    }

    public void configureLayout() {
        // Re-runs the layout using the pane's current components, for example after a new page
        // list is installed.
        configureLayout(getBannerPanel(), getIndexPanel(), getPagesPanel(), getButtonPanel());
    }

    /**
     * Subclasses can override to set the hgap in the TableLayout
     */
    public int getConfigureLayoutHGap() {
        return 5;
    }

    /**
     * Subclasses can override to set the vgap in the TableLayout
     */
    public int getConfigureLayoutVGap() {
        return 10;
    }

    /**
     * Adds the given components to the default layout used by the MultiplePageDialogPane.  This method allows the ability
     * to invoke this method after layoutComponents is called in the base class in order to
     * adjust the layout (or remove components).  Null banner or button panels are left out of the layout.
     */
    public void configureLayout(Component bannerPanel, Component indexPanel, Component pagesPanel, ButtonPanel buttonPanel) {
        // Removing all children first keeps repeated calls from adding duplicate components.
        removeAll();
        int m = 5;
        // Columns are a 5-pixel margin, a preferred-width index, a filling page area and a 5-pixel
        // margin. Rows are a margin, the banner, the filling page area, the button row and a
        // 3-pixel bottom strip. A cell string such as "1,1,2,1" spans columns 1 to 2 in row 1.
        double[][] size = {{m, TableLayout.PREFERRED, TableLayout.FILL, m},
            {m, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 3.0}};
        TableLayout layout = new TableLayout(size);
        layout.setHGap(getConfigureLayoutHGap());
        layout.setVGap(getConfigureLayoutVGap());
        setLayout(layout);
        if (bannerPanel != null) {
            add(bannerPanel, "1,1,2,1");
        }
        // With exactly one page the index list is left out and the page area spans both columns
        // ("1,2,2,2"). With two or more pages, the index goes in column 1 and the pages go in
        // column 2.
        if (getPageList().getSize() == 1)
            add(pagesPanel, "1,2,2,2");
        else {
            add(indexPanel, "1,2");
            add(pagesPanel, "2,2");
        }
        if (buttonPanel != null) {
            // In the inner layout the status label fills the left column, aligned left and centred
            // vertically. The buttons take their preferred width on the right.
            double[][] sizeB = {{TableLayout.FILL, TableLayout.PREFERRED},
                {TableLayout.PREFERRED}};
            TableLayout layoutB = new TableLayout(sizeB);
            JPanel buttonContainer = new JPanel(layoutB);
            buttonContainer.add(statusBar, "0,0,l,c");
            buttonContainer.add(buttonPanel, "1,0,r,c");
            // Making the container non-opaque lets the pane background show behind the status
            // label and buttons.
            WindowUtils.setOpaqueRecursive(buttonContainer, false);
            add(buttonContainer, "1,3,2,3");
        }
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("HelloWorldSwing");
        MultiplePageDialogPane w = new MultiplePageDialogPane() {
            @Override
            public ButtonPanel createButtonPanel() {
                return null;
            }
        };
        AbstractDialogPage hello = new AbstractDialogPage("Hello") {
            @Override
            public void lazyInitialize() {
                setTitle("Hello");
                add(new JLabel("Hello"));
            }
        };
        AbstractDialogPage world = new AbstractDialogPage("World") {
            @Override
            public void lazyInitialize() {
                setTitle("World");
                add(new JLabel("World"));
            }
        };
        PageList pl = new PageList();
        pl.addElement(hello);
        pl.addElement(world);
        w.setPageList(pl);

        w.setStyle(2);

        // Called after the page list and style are set, because it builds the pane from them.
        w.initComponents();

        frame.getContentPane().add(w);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
