/*
 * Builds the custom recoding tab: a lower and an upper tail control above a scrollable list of
 * rule rows that the Add and Remove buttons grow and shrink from the end. validateControls first
 * demands at least one selected tail or list rule, then validates the tails and the list in turn,
 * stopping at the first failure. getRecoding merges the tail rules and the list's rules into a new
 * Recoding each time it is called.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class RecodeListControl extends JPanel implements IRecodingPanel {

	private final LowerOrUpperTailControl lowerTailComponent = new LowerOrUpperTailControl(true);
	private final LowerOrUpperTailControl upperTailComponent = new LowerOrUpperTailControl(false);
	private final ListPanel listPanel = new ListPanel();

	private final JButton addButton = new JButton("Add rule");
	private final JButton removeButton = new JButton("Remove rule");

	public RecodeListControl() {
		super(new BorderLayout());

		WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
		topPanel.alignLeft("<html>Specify a range of values to convert to a new value."
		 + " Converting to a value of zero will remove the value.");
		topPanel.strut(10);
		topPanel.add(lowerTailComponent);
		topPanel.add(upperTailComponent);
		topPanel.strut(10);
		add(topPanel, BorderLayout.NORTH);

		listPanel.setBorder(BorderFactory.createTitledBorder("Custom recoding rules:"));
		add(WindowUtils.createScrollPane(listPanel), BorderLayout.CENTER);

		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.addButton(addButton);
		buttonPanel.addButton(removeButton);
		add(WindowUtils.wrapCenter(buttonPanel), BorderLayout.SOUTH);

		// The list starts empty, so there is nothing to remove yet.
		removeButton.setEnabled(false);

		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listPanel.addNewControl();
				removeButton.setEnabled(true);
				// Rows are added to a panel already on screen, so layout and paint must be redone.
				revalidate();
				repaint();
			}
		});
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listPanel.removeLastControl();
				// Remove stays enabled only while at least one row is left, e.g. removing the only
				// row disables it.
				removeButton.setEnabled(listPanel.getControlCount() > 0);
				revalidate();
				repaint();
			}
		});
	}

	@Override
	public boolean validateControls(JComponent parent) {
		// Passes when either tail is selected or the list has a rule; only all three empty is
		// rejected here.
		if (!(this.lowerTailComponent.isSelected() || this.upperTailComponent.isSelected()) && listPanel.isEmpty())
		{
			JOptionPane.showMessageDialog(parent, "There are no recodings selected.", "No Recodings", 
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		if(!lowerTailComponent.validateComponents(parent)) {
			return false;
		}
		if(!upperTailComponent.validateComponents(parent)) {
			return false;
		}
		if(!listPanel.validateControls(parent)) {
			return false;
		}
		return true;
	}


	@Override
	public void setEnabled(boolean enabled) {
		// Enabling is passed on to each child control rather than to this panel itself.
		this.lowerTailComponent.setEnabled(enabled);
		this.upperTailComponent.setEnabled(enabled);

		this.addButton.setEnabled(enabled);
		this.removeButton.setEnabled(enabled);
		this.listPanel.setEnabled(enabled);
	}

	@Override
	public Recoding getRecoding() {

		Recoding recoding = new Recoding();

		// Tail rules go in before the list rules; the list's rules are copied by iterating its
		// map, so their mutual order is not kept.
		this.lowerTailComponent.addRecodingRule(recoding);
		this.upperTailComponent.addRecodingRule(recoding);
		recoding.addRules(listPanel.getRecoding());

		return recoding;
	}

	public static void main(String[] args) throws Exception {
		final JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		WindowUtils.setNativeLookAndFeel();

		final RecodeListControl control = new RecodeListControl();
		JButton validate = new JButton("Validate");
		validate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null parent lets the dialogs appear without an owner window.
				control.validateControls(null);
			}
		});
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.add(control);
		panel.add(validate);
		
		frame.add(WindowUtils.createNorthPanel(panel), BorderLayout.CENTER);

		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
