/*
 * One page of the older wizard, with its own Back, Next and Cancel buttons under a content area.
 * It handles its own button clicks: subclasses override the on...Clicked hooks to veto or react.
 * Navigation asks the OldWizardMainPanel to show the linked previous or next panel. The first,
 * last, previous and next settings are normally filled in by OldWizardMainPanel.chainPanels.
 */
package edu.cmu.casos.ora.gui.wizard;

import com.jidesoft.dialog.ButtonPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class OldWizardSubPanel extends JPanel implements ActionListener {
    private JPanel contentPanel;

    private final JButton nextButton;
    private final JButton backButton;
    private final JButton cancelButton;
    private boolean finalPanel;
    private OldWizardSubPanel nextPanel;
    private OldWizardSubPanel previousPanel;

    private boolean firstPanel;
    protected OldWizardMainPanel wizardMainPanel;
    protected java.awt.Window parentWindow;

    public OldWizardSubPanel(OldWizardMainPanel wizardMainPanel, java.awt.Window parentWindow) {
        super();

        this.parentWindow = parentWindow;
        this.wizardMainPanel = wizardMainPanel;
        // The layout has one column: the content fills row 0 and the button bar takes its
        // preferred height in row 1.
        this.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL, TableLayout.PREFERRED}}));

        nextButton = new JButton("Next >");
        backButton = new JButton("< Back");
        cancelButton = new JButton("Cancel");

        nextButton.setMnemonic('n');
        backButton.setMnemonic('b');
        cancelButton.setMnemonic('c');

        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.addButton(backButton);
        buttonPanel.addButton(nextButton);
        buttonPanel.addButton(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));

        // The two-argument add bypasses the overridden add(Component), so the content panel and
        // button bar sit on this panel itself. Without a main panel there is nowhere to navigate,
        // so the button bar is left out.
        this.add(getContentPanel(), "0, 0");
        if (wizardMainPanel != null) {
            this.add(buttonPanel, "0, 1");
        }
        nextButton.addActionListener(this);
        backButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    public void setNextPanel(OldWizardSubPanel panel)
    {
        nextPanel = panel;
    }

    public OldWizardSubPanel getNextPanel()
    {
        return nextPanel;
    }

    public void setPreviousPanel(OldWizardSubPanel panel)
    {
        previousPanel = panel;
    }

    public OldWizardSubPanel getPreviousPanel()
    {
        return previousPanel;
    }

    public JButton getNextButton()
    {
        return nextButton;
    }

    public JButton getPreviousButton()
    {
        return backButton;
    }

    public JButton getCancelButton()
    {
        return cancelButton;
    }

    public boolean getIsLastPanel()
    {
        return finalPanel;
    }

    /**
     * On the last panel the Next button becomes Finish. actionPerformed then calls
     * onFinishButtonClicked instead of moving on.
     */
    public void setIsLastPanel(boolean isLastPanel)
    {
        finalPanel = isLastPanel;

        if (isLastPanel) {
            nextButton.setText("Finish");
        } else {
            nextButton.setText("Next >");
        }
    }

    public void setIsFirstPanel(boolean isFirstPanel)
    {
        firstPanel = isFirstPanel;
        backButton.setEnabled(!isFirstPanel);
    }

    public void onSetCurrentPanel()
    {
    }

    /**
     * Index 0 is the content panel added first in the constructor, so by default focus goes to
     * that panel.
     */
    public void onSetDefaultFocus()
    {
        Component cmp = getComponent(0);
        if (cmp != null) {
            cmp.requestFocus();
        }
    }

    public void onChainPanel()
    {
    }

    public void onFinishButtonClicked()
    {
    }

    /**
     * Returning false keeps the wizard on this panel, because actionPerformed stops before
     * switching.
     */
    public boolean onPreviousButtonClicked()
    {
        return true;
    }

    public boolean onNextButtonClicked()
    {
        return true;
    }

    public void onCancelButtonClicked()
    {
    }

    /**
     * Cancel always runs its hook, then hides and disposes the parent window. Next on a non-final
     * panel moves only if the hook returns true and a next panel is linked. Back is ignored on the
     * first panel and likewise needs both the hook's approval and a link.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        if (source == cancelButton) {
            onCancelButtonClicked();
            parentWindow.setVisible(false);
            parentWindow.dispose();
        } else if (source == nextButton) {
            if (finalPanel) {
                onFinishButtonClicked();
            } else {
                if (!onNextButtonClicked()) {
                    return;
                }
                if (nextPanel == null) {
                    return;
                }
                wizardMainPanel.setCurrentPanel(nextPanel);
            }
        } else if (source == backButton) {
            if (firstPanel) {
                return;
            }
            if (!onPreviousButtonClicked()) {
                return;
            }
            if (previousPanel == null) {
                return;
            }
            wizardMainPanel.setCurrentPanel(previousPanel);
        }
    }

    /**
     * Subclasses adding with add(Component) place their components in the content panel, whose
     * BorderLayout puts them in its centre.
     */
    @Override
    public Component add(Component component) {
        return getContentPanel().add(component);
    }

    /**
     * Created on first use and reused afterwards, so the constructor and add share one content
     * panel with an 8-pixel empty border.
     */
    public JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel(new BorderLayout());
            contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        }
        return contentPanel;
    }
}
