/*
 * Splits a paged dialog into an ordered series of page groups, each with its own banner title and
 * subtitle, and shows one group at a time with Back and Next buttons. Callers register groups with
 * addPageList before the dialog is first shown. The inherited setVisible then runs initComponents
 * once, which adds and wires the two buttons, connects the button events of every page in every
 * group to the dialog's button panel, and shows group 0. moveToInternalPageList is the only place
 * that swaps the visible page list, banner and button states. dialogOpened sends the dialog back
 * to the first group each time it is opened.
 */
package edu.cmu.casos.Utils.dialogs;

import com.jidesoft.dialog.PageList;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

public abstract class MultiplePagelistCasosDialog extends MultiplePageCasosDialog {

    final private JButton nextButton;
    final private JButton previousButton;
    /**
     * Groups in the order they were added; Next and Back step through this order by index.
     */
    private List<WizardView> wizardViewList = new ArrayList<WizardView>();
    /**
     * Index of the group on screen, kept in range because Back is disabled at 0 and Next is
     * disabled at the last group.
     */
    private int wizardViewIndex;

    public MultiplePagelistCasosDialog(OraFrame oraFrame, int buttonsOrientation) {
        super(oraFrame, buttonsOrientation);
        nextButton = new JButton("Next >");
        nextButton.setMnemonic('n');
        previousButton = new JButton("< Back");
        previousButton.setMnemonic('b');
        dialogPane.setPageList(new PageList());
    }

    public MultiplePagelistCasosDialog(OraFrame oraFrame) {
        // Passes 2 as the button orientation, the same style the superclass's JFrame constructor
        // sets.
        this(oraFrame, 2);
    }


    public MultiplePagelistCasosDialog(JFrame frame, PreferencesModel preferencesModel) {
        super(frame, preferencesModel);
        nextButton = new JButton("Next >");
        nextButton.setMnemonic('n');
        previousButton = new JButton("< Back");
        previousButton.setMnemonic('b');
        dialogPane.setPageList(new PageList());
    }

    /**
     * Only groups added before the first show get their pages wired to the button panel, because
     * that wiring happens once in initComponents.
     */
    public void addPageList(String title, String subtitle, MultiplePageCasosDialog.Page... pages) {
        wizardViewList.add(new WizardView(title, subtitle, pages));
    }

    protected void initComponents() {
        super.initComponents();
        dialogPane.getButtonPanel().addButton(previousButton);
        dialogPane.getButtonPanel().addButton(nextButton);

        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveToInternalPageList(wizardViewIndex + 1);
            }
        });

        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveToInternalPageList(wizardViewIndex - 1);
            }
        });

        // Lets each page's fireButtonEvent calls, such as the APPLY event from Page.setCanApply,
        // reach the shared button panel.
        for (WizardView wizardPanel : wizardViewList) {
            for (Page page : wizardPanel.pageList) {
                page.addButtonListener(dialogPane.getButtonPanel());
            }
        }
        moveToInternalPageList(0);
    }

    /**
     * Clears the visible page list, adds the chosen group's pages, selects its first page, re-lays
     * out the pane, then updates the banner and the button states. The index must name an existing
     * group and that group must have at least one page, or the get calls throw
     * IndexOutOfBoundsException.
     */
    protected void moveToInternalPageList(int wizardViewIndex) {
        this.wizardViewIndex = wizardViewIndex;

        dialogPane.getPageList().clear();
        WizardView wizardView = wizardViewList.get(wizardViewIndex);
        for (Page page : wizardView.pageList) {
            dialogPane.getPageList().setCurrentPage(page);
            dialogPane.getPageList().addElement(page);
        }
        dialogPane.setCurrentPage(wizardView.pageList.get(0));
        dialogPane.configureLayout();

        dialogPane.setBannerPanelTitle(wizardView.title);
        dialogPane.setBannerPanelSubTitle(wizardView.subTitle);

        // With three groups, index 0 disables Back, index 1 enables both buttons, and index 2
        // disables Next.
        previousButton.setEnabled(wizardViewIndex > 0);
        nextButton.setEnabled(wizardViewIndex < wizardViewList.size() - 1);
        this.getContentPane().invalidate();
        this.getContentPane().repaint();

    }

    abstract protected void applyClicked();

    abstract protected void closeClicked();

    /**
     * Runs on every setVisible(true), after initComponents on the first show, so the first show
     * calls moveToInternalPageList(0) twice and every reopen starts at the first group.
     */
    protected void dialogOpened() {
        moveToInternalPageList(0);
    }

}
