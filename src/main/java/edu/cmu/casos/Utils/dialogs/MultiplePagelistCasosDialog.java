/*
 * Wizard-style dialog that shows one group of pages at a time and moves between groups registered
 * with addPageList through Back and Next buttons. The dialog pane keeps one page list.
 * moveToInternalPageList empties and refills it with the chosen group's pages, then lays out the
 * pane again, updates the banner, and enables the buttons by position. At least one group with at
 * least one page must be added before the dialog is first shown, since showing moves to group 0.
 */
package edu.cmu.casos.Utils.dialogs;

import com.jidesoft.dialog.PageList;

import edu.cmu.casos.OraUI.mainview.OraFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * { @link MultiplePageCasosDialog} where groups of pages (pagelists) can be navigated
 * by back and next navigation buttons.
 */
public abstract class MultiplePagelistCasosDialog extends MultiplePageCasosDialog {
    private final JButton nextButton = new JButton("Next >");
    private final JButton previousButton = new JButton("< Back");
    /**
     * Groups in the order added; wizardViewIndex points at the one shown.
     */
    private List<WizardView> wizardViewList = new ArrayList<WizardView>();
    private int wizardViewIndex;

    /**
     * Constructor using dialog style 2.
     */
    public MultiplePagelistCasosDialog(final OraFrame frame) {
        this(frame, 2);
    }

    public MultiplePagelistCasosDialog(final OraFrame frame, final int style) {
        super(frame, style);

        nextButton.setMnemonic('n');
        previousButton.setMnemonic('b');

        // Page list which will store the items in the wizard view
        dialogPane.setPageList(new PageList());
    }

    /**
     * Must be called before the first showing, because page button listeners are attached only for
     * groups present when initComponents runs.
     */
    public void addPageList(final String title, final String subTitle, final Page... pages) {
        wizardViewList.add(new WizardView(title, subTitle, pages));
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Added to the pane's existing button panel, after the Run and Close buttons set up by the
        // superclass.
        dialogPane.getButtonPanel().addButton(previousButton);
        dialogPane.getButtonPanel().addButton(nextButton);

        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                moveToInternalPageList(wizardViewIndex + 1);
            }
        });

        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                moveToInternalPageList(wizardViewIndex - 1);
            }
        });

        // Add page buttons
        for (final WizardView wizardView : wizardViewList) {
            for (final Page page : wizardView.pageList) {
                page.addButtonListener(dialogPane.getButtonPanel());
            }
        }

        // Move to first page
        moveToInternalPageList(0);
    }

    protected void moveToInternalPageList(final int internalPageIndex) {
        // Requires 0 <= index < number of groups, otherwise get throws; an empty group fails at
        // get(0).
        wizardViewIndex = internalPageIndex;
        final PageList currentPageList = dialogPane.getPageList();
        currentPageList.clear();
        final WizardView wizardView = wizardViewList.get(wizardViewIndex);

        for (final Page page : wizardView.pageList) {
            dialogPane.getPageList().setCurrentPage(page);
            dialogPane.getPageList().addElement(page);
        }

        dialogPane.setCurrentPage(wizardView.pageList.get(0));

        // A new layout is needed because the page count may change, which shows or hides the index
        // panel.
        dialogPane.configureLayout();
        dialogPane.setBannerPanelTitle(wizardView.title);
        dialogPane.setBannerPanelSubTitle(wizardView.subTitle);

        // For example, with three groups at index 2, Back is enabled and Next is disabled because
        // 2 is not less than 2.
        previousButton.setEnabled(wizardViewIndex > 0);
        nextButton.setEnabled(wizardViewIndex < wizardViewList.size() - 1);

        getContentPane().invalidate();
        getContentPane().repaint();
    }

    @Override
    protected void dialogOpened() {
        // Each showing restarts at the first group.
        moveToInternalPageList(0);
    }

    @Override
    protected abstract void applyClicked();

    @Override
    protected abstract void closeClicked();
}
