/*
 * Base dialog whose content is a CustomMultiplePageDialogPane showing subclass-supplied Page
 * objects. The first setVisible(true) sets up the pane's buttons once: it hides OK, turns Apply
 * into a Run button that calls applyClicked, and turns Cancel into a Close button that calls
 * closeClicked and then hides the dialog. Every showing also calls dialogOpened first. Pages are
 * handed over through setPages. Each Page turns the pane's page events into pageOpened,
 * pageClosing and pageClosed calls, and in lazyInitialize builds its layout from an optional
 * banner and a required content panel.
 */
package edu.cmu.casos.Utils.dialogs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A { @link CasosDialog} which may display multiple pages.
 */
@SuppressWarnings("serial")
public abstract class MultiplePageCasosDialog extends CasosDialog {
    /**
     * Taken from the frame given to the constructor.
     */
    protected final OraController controller;
    protected final CustomMultiplePageDialogPane dialogPane = new CustomMultiplePageDialogPane();
    /**
     * Guards initComponents so buttons and listeners are set up only on the first showing; without
     * it, each showing would add another pair of action listeners.
     */
    private boolean isInitComponents = false;
    private static Color CONTENT_PAGE_BACKGROUND_COLOR = new Color(240, 240, 240);

    //-------------------------------------------------------------
    //          INNER CLASSES
    //-------------------------------------------------------------
    /**
     * { @link Page} which enables the apply button.
     */
    public static abstract class ApplyPage extends Page {
        /**
         * Passing true makes the page set its apply state to enabled each time it opens.
         */
        public ApplyPage() {
            super(true);
        }

        @Override
        public void lazyInitialize() {
            super.lazyInitialize();
            // Runs after super.lazyInitialize, once contentPanel exists, and wraps it in a gray
            // line border with 3 pixels of padding on each side.
            contentPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
            WindowUtils.setOpaqueRecursive(contentPanel, false);
        }
    }

    /**
     * Minimal interface for providing a page in the dialog.
     */
    public static abstract class Page extends AbstractDialogPage {
        /**
         * Read only in lazyInitialize, so it must be set before that runs. True lets the content
         * row take the remaining height; false keeps it at its preferred height.
         */
        private boolean verticalFillContentPane = true;
        /**
         * Null until lazyInitialize builds it.
         */
        protected JPanel contentPanel;

        public Page() {
            this(false);
        }

        /**
         * Create a page, optionally with the apply button enabled.
         */
        public Page(final boolean canApply) {
            // Event ID 3199 reapplies the constructor's canApply flag and then calls pageOpened.
            // IDs 3200 and 3201 call pageClosing and pageClosed; any other ID is ignored.
            addPageListener(new PageListener() {
                public void pageEventFired(final PageEvent event) {
                    if (event.getID() == 3199) {
                        setCanApply(canApply);
                        pageOpened();
                    } else if (event.getID() == 3200) {
                        pageClosing();
                    } else if (event.getID() == 3201) {
                        pageClosed();
                    }
                }
            });
        }

        public void setVerticalFillContentPane(final boolean verticalFillContentPane) {
            this.verticalFillContentPane = verticalFillContentPane;
        }

        /**
         * The no-argument form does nothing; the boolean form below sends the button event.
         */
        public void setCanApply() {
        }

        /**
         * Called when the page is opened.
         */
        protected void pageOpened() {
        }

        /**
         * Called when the page is closing.
         */
        protected void pageClosing() {
        }

        /**
         * Called when the page is closed.
         */
        protected void pageClosed() {
        }

        /**
         * Optional banner panel.
         */
        protected JPanel createBannerPanel() {
            return null;
        }

        /**
         * Create the page's content panel.
         */
        protected abstract JPanel createContentPanel();

        public void setCanApply(final boolean canApply) {
            // Sends button event 3301 when canApply is true and 3302 otherwise, both for the
            // button named APPLY.
            fireButtonEvent(canApply ? 3301 : 3302, "APPLY");
        }

        /**
         * Builds the page layout from the banner and content panels.
         */
        public void lazyInitialize() {
            final JPanel bannerPanel = createBannerPanel();
            contentPanel = createContentPanel();

            TableLayout tableLayout = null;
            // With a banner and filling on, the rows are the banner at preferred height and then
            // all remaining height, with a 3 pixel gap between them. Without a banner, the content
            // is the only row.
            final double contentRowHeight = verticalFillContentPane ? TableLayout.FILL : TableLayout.PREFERRED;

            if (bannerPanel != null) {
                final double[][] sizes = {
                    {
                        TableLayout.FILL
                    },
                    {
                        TableLayout.PREFERRED, contentRowHeight
                    }
                };

                tableLayout = new TableLayout(sizes);
                tableLayout.setVGap(3);
                setLayout(tableLayout);

                add(bannerPanel, "0,0");
                add(contentPanel, "0,1");
            } else {
                final double[][] sizes = {
                    {
                        TableLayout.FILL
                    },
                    {
                        contentRowHeight
                    }
                };

                tableLayout = new TableLayout(sizes);
                setLayout(tableLayout);

                add(contentPanel, "0,0");
            }
        }
    }

    public MultiplePageCasosDialog(final OraFrame frame, final int style) {
        // Takes the controller and preferences model from the frame, so frame must not be null.
        // The style number is passed through to the pane.
        super(frame, true, frame.getController().getPreferencesModel());
        this.controller = frame.getController();
        dialogPane.setStyle(style);
        super.setContentPane(dialogPane);
    }

    public OraController getOraController() {
        return controller;
    }

    public void setCurrentPage(final Page page) {
        dialogPane.setCurrentPage(page);
    }

    public void setPages(final Page... pages) {
        // Replaces the pane's page list with a new one holding the pages in the given order.
        final PageList pageList = new PageList();

        for (final Page page : pages) {
            pageList.addElement(page);
        }

        dialogPane.setPageList(pageList);
    }

    public Page getCurrentPage() {
        // Throws ClassCastException if the pane's current page is not a Page.
        return (Page) dialogPane.getCurrentPage();
    }

    @Override
    public void setVisible(final boolean isVisible) {
        // dialogOpened runs before super.setVisible, so subclasses can refresh content before the
        // dialog appears. Hiding skips both setup steps.
        if (isVisible) {
            if (!isInitComponents) {
                initComponents();
                isInitComponents = true;
            }

            dialogOpened();
        }

        super.setVisible(isVisible);
    }

    protected void initComponents() {
        this.dialogPane.initComponents();

        // Hide ok button
        this.dialogPane.getOkButton().setVisible(false);

        // Rename apply button to "run"
        this.dialogPane.getApplyButton().setText("Run");
        // Enabled here explicitly; pages can later change it through setCanApply.
        this.dialogPane.getApplyButton().setEnabled(true);
        this.dialogPane.getApplyButton().addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                applyClicked();
            }
        });

        // Rename close button
        this.dialogPane.getCancelButton().setText("Close");
        this.dialogPane.getCancelButton().addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // closeClicked runs before the dialog is hidden.
                closeClicked();
                setVisible(false);
            }
        });
    }

    /**
     * Called each time the dialog is made visible.
     */
    protected abstract void dialogOpened();

    /**
     * Called when the apply (i.e. run) button is clicked.
     */
    protected abstract void applyClicked();

    /**
     * Called when the close button is clicked.
     */
    protected abstract void closeClicked();
}
