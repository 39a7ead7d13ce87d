/*
 * Builds a dialog on a custom multiple-page dialog pane, together with the Page and ApplyPage base
 * classes for its pages. Subclasses fill the pages through setPages and supply dialogOpened,
 * applyClicked and closeClicked. The overridden setVisible builds the buttons lazily on the first
 * show and calls dialogOpened on every show. The Apply and Close buttons call the matching
 * abstract hooks and may then hide the dialog. Each Page builds its content when JIDE calls
 * lazyInitialize and turns JIDE page events into pageOpened, pageClosing and pageClosed calls,
 * enabling or disabling the APPLY button each time the page opens.
 */
package edu.cmu.casos.Utils.dialogs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class MultiplePageCasosDialog extends CasosDialog {

    private static Color CONTENT_PAGE_BACKGROUND_COLOR = new Color(0xf0f0f0);

    /** The overall content pane. */
    protected final CustomMultiplePageDialogPane dialogPane = new CustomMultiplePageDialogPane();
    /**
     * Guards setVisible so initComponents runs at most once per dialog instance.
     */
    private boolean isInitComponents = false;
    /**
     * Read only in initComponents, so setApplyButtonText and setCloseButtonText take effect only
     * if they are called before the dialog is first shown.
     */
    private String applyButtonText = "Run";
    private String closeButtonText = "Close";
    /**
     * When false, a click on Apply hides the dialog after applyClicked returns.
     */
    private boolean visibleAfterApply = true;
    /**
     * Null when the dialog is built through the JFrame constructor.
     */
    protected final OraController controller;

    protected CustomMultiplePageDialogPane getDialogPane() {
        return dialogPane;
    }

    public MultiplePageCasosDialog(OraFrame oraFrame, int buttonsOrientation) {
        // oraFrame must be non-null, because its controller supplies both the preferences model
        // and the controller field.
        super(oraFrame, true, oraFrame.getController().getPreferencesModel());
        this.controller = oraFrame.getController();
        dialogPane.setStyle(buttonsOrientation);
        super.setContentPane(dialogPane);
    }

    public MultiplePageCasosDialog(JFrame frame, PreferencesModel preferencesModel) {
        super(frame, preferencesModel);
        this.controller = null;
        dialogPane.setStyle(2);
        super.setContentPane(dialogPane);
    }

    public OraController getOraController() {
        return controller;
    }

    public void setCurrentPage(Page pageToDisplay) {
        dialogPane.setCurrentPage(pageToDisplay);
    }

    /**
     * Replaces the whole page list with a new one that holds the given pages in order; an empty
     * argument gives an empty list.
     */
    public void setPages(Page... arg) {
        PageList newPageList = new PageList();
        for (Page page : arg) {
            newPageList.addElement(page);
        }
        dialogPane.setPageList(newPageList);
    }


    /**
     * Throws ClassCastException if the pane's current page is not a Page.
     */
    public Page getCurrentPage() {
        return (Page) dialogPane.getCurrentPage();
    }

    /**
     * Showing the dialog runs initComponents once and then dialogOpened every time, both before
     * super.setVisible, so dialogOpened's changes are in place before the window appears. Hiding
     * the dialog skips both calls.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (!isInitComponents) {
                initComponents();
                // The flag is set only after initComponents returns, so if that call throws, the
                // next show tries again.
                isInitComponents = true;
            }
            dialogOpened();
        }
        super.setVisible(visible);
    }


    public void setBannerTitle(String title) {
        dialogPane.setBannerPanelTitle(title);
    }

    public void setBannerSubTitle(String title) {
        dialogPane.setBannerPanelSubTitle(title);
    }

    public void setApplyButtonText(String text) {
        applyButtonText = text;
    }

    public void setCloseButtonText(String text) {
        closeButtonText = text;
    }

    public void setVisibleAfterApply(boolean visibleAfterApply) {
        this.visibleAfterApply = visibleAfterApply;
    }

    public boolean isVisibleAfterApply() {
        return visibleAfterApply;
    }

    /**
     * Hides the OK button, which leaves Apply and the pane's cancel button, relabelled as Close,
     * as the action buttons.
     */
    protected void initComponents() {
        dialogPane.initComponents();

        dialogPane.getOkButton().setVisible(false);

        dialogPane.getApplyButton().setText(applyButtonText);
        dialogPane.getApplyButton().setEnabled(true);
        dialogPane.getApplyButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MultiplePageCasosDialog.this.applyClicked();
                // Re-enabling is queued on the event thread to run after this handler finishes, so
                // it comes after any disabling done inside applyClicked.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dialogPane.getApplyButton().setEnabled(true);
                    }
                });
                if (!isVisibleAfterApply()) {
                    MultiplePageCasosDialog.this.setVisible(false);
                }
            }
        });

        dialogPane.getCancelButton().setText(closeButtonText);
        // Close hides the dialog after closeClicked, whatever visibleAfterApply says.
        dialogPane.getCancelButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MultiplePageCasosDialog.this.closeClicked();
                MultiplePageCasosDialog.this.setVisible(false);
            }
        });
    }

    abstract protected void dialogOpened();

    abstract protected void applyClicked();

    abstract protected void closeClicked();

    /**
     * Use this page if you want the apply button to be enabled.
     */
    public static abstract class ApplyPage extends Page {
        /**
         * When true, lazyInitialize passes false to WindowUtils.setOpaqueRecursive for the content
         * panel; set it before the page is first initialized.
         */
        private boolean autoOpaque = true;

        public ApplyPage() {
            // Passing true makes the page enable APPLY each time it opens.
            super(true);
        }

        public void setAutoOpaque(boolean autoOpaque) {
            this.autoOpaque = autoOpaque;
        }

        /**
         * Adds a gray line border with 3 pixels of inner padding around the content panel, on top
         * of the base layout.
         */
        public void lazyInitialize() {
            super.lazyInitialize();

            contentPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.gray),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3)));

            if (autoOpaque) {
                WindowUtils.setOpaqueRecursive(contentPanel, false);
            }
        }
    }

    /**
     * Base for all pages: a JIDE dialog page whose content is built when lazyInitialize runs and
     * laid out with TableLayout, with an optional banner placed above it.
     */
    public static abstract class Page extends AbstractDialogPage {
        protected JPanel contentPanel;
        /**
         * Set at the start of lazyInitialize, before the panels are created.
         */
        private boolean initialized = false;
        /**
         * Decides whether the content row fills the remaining height or takes its preferred
         * height; it is read only in lazyInitialize, so set it before that call.
         */
        private boolean verticalFillContentPane = true;

        public Page() {
            // Pages built this way disable APPLY when they open.
            this(false);
        }


        public Page(final boolean canApply) {
            // Maps JIDE page events to the protected hooks. On opening, the APPLY state is set
            // before pageOpened runs, so pageOpened can change it again. Any other event id is
            // ignored.
            addPageListener(new PageListener() {
                public void pageEventFired(PageEvent pageEvent) {
                    if (pageEvent.getID() == PageEvent.PAGE_OPENED) {
                        Page.this.setCanApply(canApply);
                        Page.this.pageOpened();
                    } else if (pageEvent.getID() == PageEvent.PAGE_CLOSING) {
                        Page.this.pageClosing();
                    } else if (pageEvent.getID() == PageEvent.PAGE_CLOSED) {
                        Page.this.pageClosed();
                    }
                }
            });

        }


        public boolean isInitialized() {
            return initialized;
        }


        public void setVerticalFillContentPane(boolean verticalFillContentPane) {
            this.verticalFillContentPane = verticalFillContentPane;
        }

        public void setCanApply() {

        }

        protected void pageOpened() {
        }

        protected void pageClosing() {
        }

        protected void pageClosed() {
        }

        /**
         * The default returns null, which selects the single-row layout in lazyInitialize.
         */
        protected JPanel createBannerPanel() {
            return null;
        }

        protected abstract JPanel createContentPanel();

        /**
         * Fires a button event naming the APPLY button, with one of two event ids chosen by apply,
         * to the listeners added through addButtonListener, such as the dialog's button panel.
         */
        public void setCanApply(boolean apply) {
            this.fireButtonEvent(apply ? 3301 : 3302, "APPLY");
        }

        @Override
        public void lazyInitialize() {
            initialized = true;
            JPanel bannerJPanel = createBannerPanel();
            contentPanel = createContentPanel();

            // In TableLayout, FILL takes the leftover space and PREFERRED takes the component's
            // preferred size.
            double fillFlag = verticalFillContentPane ? TableLayout.FILL : TableLayout.PREFERRED;
            if (bannerJPanel != null) {
                // One full-width column, with the banner row at its preferred height above the
                // content row and a 3-pixel vertical gap between them.
                double[][] size = {
                        {TableLayout.FILL},
                        {TableLayout.PREFERRED, fillFlag}      // rows
                };

                TableLayout tableLayout = new TableLayout(size);
                tableLayout.setVGap(3);
                this.setLayout(tableLayout);
                // Each constraint string names a cell as column,row.
                add(bannerJPanel, "0,0");
                add(contentPanel, "0,1");
            } else {
                double[][] size = {
                        {TableLayout.FILL},
                        {fillFlag}      // rows
                };

                this.setLayout(new TableLayout(size));
                this.add(contentPanel, "0,0");
            }
        }
    }


}
