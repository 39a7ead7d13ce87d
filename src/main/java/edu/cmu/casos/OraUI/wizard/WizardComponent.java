/*
 * Shows the current page of a WizardManager above Cancel, Back, Next and Finish buttons and
 * forwards each press to that manager. setWizardManager must be called before resetPage or any
 * click, since these dereference the manager; it also registers this component back on the
 * manager. resetPage swaps in the page that the manager supplies, and both resetPage and repaint
 * set each button's enabled state from the manager's flags. Cancel, and a Finish that completes,
 * hide the owning window.
 */
package edu.cmu.casos.OraUI.wizard;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel of a wizard dialog: the current page of its WizardManager above Cancel, Back, Next and
 * Finish buttons.
 */
public class WizardComponent extends JPanel {
    public static final String FINISH = "Finish";

	protected OraController oraController;
    private JButton cancelButton;
	private JButton backButton;
	private JButton nextButton;
	private JButton finishButton;
	private final Window owner;

	private WizardManager wizardManager;

	private JPanel wizardPageContainer;

    
	/**
	 * The owner arrives as a JDialog but is kept as a Window; it is the window that Cancel and
	 * Finish hide.
	 */
	public WizardComponent(final OraController oraController, final JDialog owner) {
        this.oraController = oraController;
        this.owner = owner;
        buildContents();
    }

	/**
	 * The window the wizard is shown in.
	 */
	public Window getOwner() {
		return owner;
	}

	public WizardManager getWizardManager() {
		return wizardManager;
	}

	public void setWizardManager(WizardManager wizardManager) {
		this.wizardManager = wizardManager;
		wizardManager.setWizardDialog(this);
	}
	
	private void buildContents() {
		setLayout(new BorderLayout());
		
        final ButtonPanel buttonPanel = new ButtonPanel();        
        
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The manager is told about the cancel before the window hides.
				wizardManager.clickCancel();
				owner.setVisible(false);
			}
		});
		cancelButton.setMnemonic('c');


        backButton = new JButton("< Back");
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				wizardManager.clickBack();
			}
		});
		backButton.setMnemonic('b');

		nextButton = new JButton("Next >");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				wizardManager.clickNext();
			}
		});
		nextButton.setMnemonic('n');

		finishButton = new JButton(FINISH);
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				clickFinish();
			}
		});
		finishButton.setMnemonic('n');

		buttonPanel.setButtonGap(3);
        buttonPanel.addButton(cancelButton);
        buttonPanel.addButton(backButton);
        buttonPanel.addButton(nextButton);
        buttonPanel.addButton(finishButton);
        buttonPanel.setBorder(new EmptyBorder(4,4,4,4));

		// The container is created here but added to this panel only in resetPage, at the
		// manager's page constraint.
		wizardPageContainer = new JPanel(new BorderLayout());
		wizardPageContainer.setBorder(new EmptyBorder(10,10,10,10));
		add(WindowUtils.wrapRight(buttonPanel), BorderLayout.SOUTH);
	}
	
	public void resetPage() {
		// Re-adding the container on each reset lets the manager give a different constraint per
		// page; adding a component that already belongs to this panel moves it rather than
		// duplicating it.
		Object wizardPageConstraint = wizardManager.getPageConstraint();
		add(wizardPageContainer,wizardPageConstraint);
		wizardPageContainer.removeAll();
		// A null page leaves the container empty instead of failing.
		JComponent wizardPage = wizardManager.getPageComponent();	
		if (wizardPage != null)
			wizardPageContainer.add(wizardPage,wizardPageConstraint);
		updateView();
		// validate lays out the newly added page; repaint then also refreshes the button states
		// through the override below.
		validate();
		repaint();
	}


	public void updateView() {
		// repaint calls this method and can run before setWizardManager has supplied a manager.
		if (wizardManager == null) {
			return;
		}
		finishButton.setEnabled(wizardManager.isFinishable());
		cancelButton.setEnabled(wizardManager.isCancelable());
		nextButton.setEnabled(wizardManager.isNextable());
		backButton.setEnabled(wizardManager.isBackable());
	}
	

	@Override
	public void repaint() {
		updateView();
		super.repaint();
	}

	private void clickFinish() {
		// done starts as true, so if the manager's clickFinish throws, the stack trace is printed
		// and the window still hides. A false return keeps the window open.
		boolean done = true;
		try {
			done = wizardManager.clickFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.setVisible(!done);	
	}
}
