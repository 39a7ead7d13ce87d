/*
 * Wizard-style dialog that groups pages into page lists (WizardView) and shows one list at a time
 * in the pane, with Back and Next buttons moving between lists. Lists are registered with
 * addPageList before the first show. initComponents then adds the two buttons, connects each
 * page's button events to the pane's button panel and opens list 0, and each later show returns to
 * list 0 through dialogOpened. wizardViewIndex tracks the list on display, and moving between
 * lists skips any list marked disabled. Validation covers every list, and dispose releases them
 * all.
 */
package edu.cmu.casos.gui.dialogs;

import com.jidesoft.dialog.PageList;

import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;

public abstract class MultiplePagelistCasosDialog extends MultiplePageCasosDialog {
    private final JButton nextButton = new JButton("Next >");
    private final JButton previousButton = new JButton("< Back");

    /**
     * List order is display order. enablePagelist, setPageList and removePageList address lists by
     * their position here.
     */
    private List<WizardView> wizardViewList = new ArrayList<WizardView>();
    private int wizardViewIndex;
    /**
     * When true, Next checks only the current page; otherwise it checks the whole current list.
     */
    private boolean onlyValidateCurrentPage = false;

    public MultiplePagelistCasosDialog(OraFrame frame, int style) {
        super(frame, style);
        nextButton.setMnemonic('n');
        previousButton.setMnemonic('b');

        dialogPane.setPageList(new PageList());
    }

    public MultiplePagelistCasosDialog(OraFrame frame) {
        this(frame, 2);
    }

    public MultiplePagelistCasosDialog(JFrame frame, PreferencesModel preferencesModel) {
        super(frame, preferencesModel);

        nextButton.setMnemonic('n');
        previousButton.setMnemonic('b');

        dialogPane.setPageList(new PageList());
    }

    public void release() {
        for (WizardView wizardView : wizardViewList) {
            wizardView.release();
        }
    }

    public boolean isOnlyValidateCurrentPage() {
        return onlyValidateCurrentPage;
    }

    public void setOnlyValidateCurrentPage(boolean onlyValidateCurrentPage) {
        this.onlyValidateCurrentPage = onlyValidateCurrentPage;
    }

    @Override
    public boolean validateControlState() {
        // Checks every list rather than only the pages currently shown in the pane, and stops at
        // the first failure.
        for (WizardView wizardView : wizardViewList) {
            if (!wizardView.validateControlState()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void dispose() {
        super.dispose();

        release();
    }

    public void addPageList(String title, String subTitle, Page... pages) {
        wizardViewList.add(new WizardView(title, subTitle, pages));
    }

    public void addPageList(int index, String title, String subTitle, Page... pages) {
        wizardViewList.add(index, new WizardView(title, subTitle, pages));
    }

    public void removePageList(int index) {
        wizardViewList.remove(index);
    }

    public void enablePagelist(int i, boolean enabled) {
        // An out-of-range index is ignored, whereas removePageList and setPageList throw
        // IndexOutOfBoundsException.
        if (i >= 0 && i < wizardViewList.size()) {
            wizardViewList.get(i).setEnabled(enabled);
        }
    }

    public void setPageList(int pagelistIndex, String title, String subTitle, Page... pagelist) {
        wizardViewList.set(pagelistIndex, new WizardView(title, subTitle, pagelist));
    }

    public void nextPagelist() {
        if (onlyValidateCurrentPage) {
            if (!getCurrentPage().validateControlState()) {
                return;
            }
        } else if (!wizardViewList.get(wizardViewIndex).validateControlState()) {
            return;
        }

        // skip disabled page lists; the index only changes if an enabled one is found
        int index = wizardViewIndex;
        // Example: with lists 0 to 3, the current list at 0 and list 1 disabled, index ends at 2.
        // If every later list is disabled, index reaches size(), which moveToInternalPageList
        // ignores, so the dialog stays where it is.
        while (++index < wizardViewList.size() &&
                !wizardViewList.get(index).isEnabled()) {
        }

        moveToInternalPageList(index);
    }

    public void previousPagelist() {
        int index = wizardViewIndex;
        // Mirrors nextPagelist. If no earlier list is enabled, index reaches -1 and the move is
        // ignored. No validation happens when going back.
        while (--index >= 0 && !wizardViewList.get(index).isEnabled()) {
        }

        moveToInternalPageList(index);
    }

    protected void initComponents() {
        super.initComponents();
        // Back is added before Next, so it appears to the left of Next.
        dialogPane.getButtonPanel().addButton(previousButton);
        dialogPane.getButtonPanel().addButton(nextButton);

        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextPagelist();
            }
        });

        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previousPagelist();
            }
        });

        // Only lists registered at this point get their pages connected to the button panel.
        for (WizardView wizardView : wizardViewList) {
            for (Page page : wizardView.pageList) {
                page.addButtonListener(dialogPane.getButtonPanel());
            }
        }

        moveToInternalPageList(0);
    }

    protected void moveToInternalPageList(int i) {
        // An out-of-range index leaves both the index and the display unchanged.
        if (i < 0 || i >= wizardViewList.size()) {
            return;
        }

        wizardViewIndex = i;

        // The pane's page list is rebuilt from the chosen list, and the first page of that list is
        // then made current.
        dialogPane.getPageList().clear();
        WizardView wizardView = wizardViewList.get(i);

        for (Page page : wizardView.pageList) {
            dialogPane.getPageList().setCurrentPage(page);
            dialogPane.getPageList().addElement(page);
        }

        dialogPane.setCurrentPage(wizardView.pageList.get(0));

        // A new layout is needed because the page count can switch between one and several, which
        // adds or removes the index panel.
        dialogPane.configureLayout();
        dialogPane.setBannerPanelTitle(wizardView.title);
        dialogPane.setBannerPanelSubTitle(wizardView.subTitle);
        // The buttons are enabled by position only, not by whether neighbouring lists are enabled.
        // For example, with 3 lists and the index at 2, Next is disabled.
        previousButton.setEnabled(i > 0);
        nextButton.setEnabled(i < (wizardViewList.size() - 1));

        // Invalidating and repainting the content pane makes the new components and banner text
        // appear.
        getContentPane().invalidate();
        getContentPane().repaint();
    }

    public void setCurrentPage(Page page) {
        dialogPane.setCurrentPage(page);
    }

    @Override
    protected void dialogOpened() {
        moveToInternalPageList(0);
    }

    @Override
    protected abstract void applyClicked();

    @Override
    protected abstract void closeClicked();
}
