/*
 * A dialog that wraps a FriendlyNamesEditorPanel over a shared FriendlyNamesManager. Its Load,
 * Save and Clear buttons pass straight to the panel, and they act on every node class. Close only
 * hides the dialog, so the dialog can be shown again. Close does not copy unsaved text into the
 * manager; the panel's update does that, and getFriendlyNamesEditorPanel gives callers access to
 * it.
 */
package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FriendlyNamesManagerDialog extends CasosDialog {
	/**
	 * Written as HTML so the label renders the line breaks.
	 */
	static final String INSTRUCTIONS = "<html>Manage a collection of friendly names for each node class. Load, Save, and Clear pertain to all node classes.<br>Enter one value per line.<br><br>";
	OraController oraController;
	FriendlyNamesManager manager;
	/**
	 * Created in createControls, which must run before layoutControls adds it to the layout.
	 */
	FriendlyNamesEditorPanel control;
	
	JButton loadButton;
	JButton saveButton;
	JButton clearButton;
	JButton closeButton;
	
	public FriendlyNamesManagerDialog(Window parent, OraController oraController, FriendlyNamesManager manager) {
		super (parent, true, oraController.getPreferencesModel());
		this.oraController = oraController;
		this.manager = manager;
		setTitle("Friendly Names Manager");
		createControls();
		layoutControls();
		
	}
	
	/**
	 * Gives callers the panel, for example to call update or getLastFileUsed after the dialog
	 * closes.
	 */
	public FriendlyNamesEditorPanel getFriendlyNamesEditorPanel() {
		return control;
	}
	
	private void createControls() {
		control = new FriendlyNamesEditorPanel(oraController, manager);
		
		loadButton = new JButton("Load");
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				control.load();
			}});
		
		saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				control.save();
			}});
		
		clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				control.clear();
			}});
		
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; the manager and the text area keep their state.
				setVisible(false);
			}});
	}
	
	private void layoutControls() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		mainPanel.add(WindowUtils.alignLeft(INSTRUCTIONS), BorderLayout.NORTH);
		control.setBorder(new EmptyBorder(0, 0, 10, 0));
		mainPanel.add(control, BorderLayout.CENTER);
		
		Box bottomPanel = Box.createHorizontalBox();
		Box buttonPanel = Box.createHorizontalBox();
		buttonPanel.add(loadButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(saveButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(clearButton);
		// Load, Save and Clear are grouped on the left and Close on the right of the bottom row.
		bottomPanel.add(WindowUtils.wrapLeft(buttonPanel));	
		Box closePanel = Box.createHorizontalBox();
		closePanel.add(WindowUtils.wrapRight(closeButton));
		bottomPanel.add(WindowUtils.wrapRight(closePanel));
		
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

	}
	
	protected void setDefaultBounds() {
		// Sets the size to 400 wide by 600 high, placed at the screen origin.
		setBounds(0,0,400,600);
	}

}
