/*
 * Dialog hosting a CasosMultiplePageDialogPane whose pages are Page subclasses, with an apply
 * button (labelled "Run" by default) and a close button. Its components are built lazily on the
 * first setVisible(true), using whatever button texts and flags were set beforehand, and each
 * later show calls the subclass's dialogOpened. A click on apply first asks every page to
 * validateControlState. Only when all pages pass does applyClicked run, followed by close() when
 * visibleAfterApply is false. Pages build their banner and content on first display through
 * lazyInitialize and pass open, closing and closed events to overridable hooks.
 */
package edu.cmu.casos.gui.dialogs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class MultiplePageCasosDialog extends CasosDialog {
    protected OraController controller;
    private static Color CONTENT_PAGE_BACKGROUND_COLOR = new Color(240, 240, 240);

    protected final CasosMultiplePageDialogPane dialogPane = new CasosMultiplePageDialogPane();

    protected CasosMultiplePageDialogPane getDialogPane() {
        return dialogPane;
    }

    /**
     * Guards initComponents so its listeners are attached only once, even though the dialog may be
     * shown many times.
     */
    private boolean isInitComponents = false;
    /**
     * Read only when initComponents runs, so setApplyButtonText takes effect only before the first
     * show. The text must be non-empty, because its first character becomes the mnemonic.
     */
    private String applyButtonText = "Run";
    private String applyButtonToolTipText = null;
    private String closeButtonText = "Close";
    private boolean visibleAfterApply = true;

    public MultiplePageCasosDialog(OraFrame frame, int style) {
        // Always modal; the preferences model comes from the frame's controller, which is also
        // kept for subclasses.
        super(frame, true, frame.getController().getPreferencesModel());

        this.controller = frame.getController();
        dialogPane.setStyle(style);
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

    public void setOraController(OraController controller) {
        this.controller = controller;
    }

    public void setCurrentPage(Page page) {
        dialogPane.setCurrentPage(page);
    }

    public void setPages(Page... pages) {
        PageList pageList = new PageList();
        for (Page page : pages) {
            pageList.addElement(page);
        }
        dialogPane.setPageList(pageList);
    }

    public Page getCurrentPage() {
        return (Page) dialogPane.getCurrentPage();
    }

    public boolean validateControlState() {
        PageList pageList = dialogPane.getPageList();
        // Stops at the first page that returns false. A pane with no pages passes.
        for (int i = 0; i < pageList.getPageCount(); i++) {
            Page p = (Page) pageList.getPage(i);
            if (!p.validateControlState()) {
                return false;
            }
        }

        return true;
    }

    public void setVisible(boolean toggle) {
        // When showing, the one-time initComponents runs first and dialogOpened runs next, both
        // before the window becomes visible. Hiding skips both.
        if (toggle) {
            if (!isInitComponents) {
                initComponents();
                isInitComponents = true;
            }
            dialogOpened();
        }

        super.setVisible(toggle);
    }

    public void setBannerTitle(String title) {
        dialogPane.setBannerPanelTitle(title);
    }

    public void setBannerSubTitle(String subTitle) {
        dialogPane.setBannerPanelSubTitle(subTitle);
    }

    public void setApplyButtonText(String applyButtonText) {
        this.applyButtonText = applyButtonText;
    }

    public void setApplyButtonToolTipText(String applyButtonToolTipText) {
        this.applyButtonToolTipText = applyButtonToolTipText;
    }

    public void setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
    }

    public void setVisibleAfterApply(boolean visibleAfterApply) {
        this.visibleAfterApply = visibleAfterApply;
    }

    public boolean isVisibleAfterApply() {
        return visibleAfterApply;
    }

    protected void initComponents() {
        // hooks into MultiplePageDialogPane methods
        dialogPane.initComponents();
        // The OK button is hidden, so the apply button is the dialog's only run action.
        dialogPane.getOkButton().setVisible(false);
        dialogPane.getApplyButton().setText(applyButtonText);
        dialogPane.getApplyButton().setMnemonic(applyButtonText.charAt(0));
        dialogPane.getApplyButton().setToolTipText(applyButtonToolTipText);
        dialogPane.getApplyButton().setEnabled(true);
        dialogPane.getApplyButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If validation fails, nothing runs and the dialog stays open.
                if (validateControlState()) {
                    applyClicked();
                    if (!isVisibleAfterApply()) {
                        close();
                    }
                }

                // The button is re-enabled on a later event-dispatch pass, after events queued by
                // this click are handled, and this happens whether or not validation passed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dialogPane.getApplyButton().setEnabled(true);
                    }
                });
            }
        });

        dialogPane.getCancelButton().setText(closeButtonText);
        dialogPane.getCancelButton().setMnemonic(closeButtonText.charAt(0));
        dialogPane.getCancelButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // closeClicked runs before close(), so the subclass still sees the dialog in its
                // open state.
                closeClicked();
                close();
            }
        });
        // Closing through the window frame also calls closeClicked; what happens to the window
        // afterwards is left to the default close operation.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeClicked();
            }
        });
    }

    protected abstract void dialogOpened();

    protected abstract void applyClicked();

    protected abstract void closeClicked();

    /**
     * A page that builds its banner and content lazily and reports page events to overridable
     * hooks.
     */
    public static abstract class Page extends AbstractDialogPage {
        private boolean initialized = false;
        private boolean verticalFillContentPane = true;
        protected JPanel contentPanel;

        public Page() {
            this(false);
        }

        /**
         * canApply is captured. Each time the page opens, the apply button is set to match it, and
         * pageOpened runs after that.
         */
        public Page(final boolean canApply) {
            addPageListener(new PageListener() {
                public void pageEventFired(PageEvent pageEvent) {
                    if (pageEvent.getID() == PageEvent.PAGE_OPENED) {
                        setCanApply(canApply);
                        pageOpened();
                    } else if (pageEvent.getID() == PageEvent.PAGE_CLOSING) {
                        pageClosing();
                    } else if (pageEvent.getID() == PageEvent.PAGE_CLOSED) {
                        pageClosed();
                    }
                }
            });
        }

        protected void release() {
            // empty
        }

        public boolean validateControlState() {
            return true;
        }

        public boolean isInitialized() {
            return initialized;
        }

        public void setVerticalFillContentPane(boolean verticalFillContentPane) {
            this.verticalFillContentPane = verticalFillContentPane;
        }

        /**
         * This no-argument overload does nothing; the boolean version below does the work.
         */
        public void setCanApply() {
        }

        protected void pageOpened() {
        }

        protected void pageClosing() {
        }

        protected void pageClosed() {
        }

        protected JPanel createBannerPanel() {
            return null;
        }

        protected abstract JPanel createContentPanel();

        /**
         * The event goes to the page's button listeners, which MultiplePagelistCasosDialog
         * registers as the pane's button panel.
         */
        public void setCanApply(boolean canApply) {
            // enables or disables the apply button
            fireButtonEvent(canApply ? 3301 : 3302, "APPLY");
        }

        /**
         * Invoked on the page's first display. The initialized flag is set before either panel is
         * built.
         */
        public void lazyInitialize() {
            initialized = true;
            JPanel bannerPanel = createBannerPanel();
            contentPanel = createContentPanel();

            TableLayout tableLayout = null;
            Object rows = null;
            // FILL stretches the content row to the page height, and PREFERRED keeps its natural
            // height. The choice must be made before the first display.
            double contentRow = verticalFillContentPane ? TableLayout.FILL : TableLayout.PREFERRED;
            // With a banner, the layout has two rows: the banner at preferred height and then the
            // content, separated by a 3-pixel gap.
            if (bannerPanel != null) {
                double[][] size = {{TableLayout.FILL}, {TableLayout.PREFERRED, contentRow}};
                tableLayout = new TableLayout(size);
                tableLayout.setVGap(3);
                setLayout(tableLayout);
                add(bannerPanel, "0,0");
                add(contentPanel, "0,1");
            } else {
                double[][] size = {{TableLayout.FILL}, {contentRow}};
                setLayout(new TableLayout(size));
                add(contentPanel, "0,0");
            }
        }
    }

    /**
     * A page that opens with the apply button enabled and gives its content a bordered, non-opaque
     * look.
     */
    public static abstract class ApplyPage extends Page {
        private boolean autoOpaque = true;

        public ApplyPage() {
            super(true);
        }

        public void setAutoOpaque(boolean autoOpaque) {
            this.autoOpaque = autoOpaque;
        }

        public boolean getAutoOpaque() {
            return autoOpaque;
        }

        @Override
        public void lazyInitialize() {
            super.lazyInitialize();

            // A gray line with 3 pixels of inner padding frames the content panel built by the
            // base method.
            contentPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.gray),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3)));
            // Child components are made non-opaque recursively unless autoOpaque was cleared
            // before the first display.
            if (autoOpaque) {
                WindowUtils.setOpaqueRecursive(contentPanel, false);
            }
        }
    }
}
