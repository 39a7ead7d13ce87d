package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles the framework of an EntityFormatterDialog.
 * Subclasses must implement the supplemental tab containing their specific controls, as well as the run and close methods.
 */
public abstract class EntityFormatterDialog extends CasosDialog {

	protected JColorChooser colorChoose;
	protected JButton colorButton;

	/**
	 * Default link color until the user picks one in colorButtonClicked.
	 */
	protected Color currentColor = Color.decode("#006090").brighter();

	public EntityFormatterDialog(final JFrame frame, PreferencesModel model){

		super(frame, model);

		setTitle("Entity Formatter");

		intialize();
	}

	/**
	 * Initializes the parts of the frame.
	 */
	protected void intialize(){
		JTabbedPane tabbedPane = createControlPanel();
		Box bottomButtons = Box.createHorizontalBox();

		createButtons(bottomButtons);
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		add(bottomButtons, BorderLayout.SOUTH);
	}

	/**
	 * Creates the bottom buttons.
	 * By default, this creates the Close button.
	 * 
	 * @param bottomButtons	the Box holding the bottom buttons.  Add buttons to this Box.
	 */
	protected void createButtons(Box bottomButtons) {

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				close();
			}
		});

		// The Run button is built but never added to bottomButtons, so only Close shows;
		// subclasses that want Run must add their own.
		JButton runButton = new JButton("Run");
		runButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				run();
			}
		});

		bottomButtons.add(closeButton);
	}

	/**
	 * Creates the control panel in this dialog.
	 * This method creates the overall tab pane and the controls common to all direct subclasses,
	 * then invokes {@link #createSupplementalTabs(JTabbedPane)}.
	 * 
	 * @return the JTabbedPane to be added to the dialog
	 */
	protected JTabbedPane createControlPanel(){

		// Tabs keep this order: Appearance, Visibility, then whatever the subclass appends.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);

		tabbedPane.addTab("Appearance",createAppearanceTab());
		tabbedPane.addTab("Visibility",createVisibilityTab());
		createSupplementalTabs(tabbedPane);

		return tabbedPane;
	}

	/**
	 * An abstract method designed to add additional tabs at the end of this dialog's tabbedPane.
	 * This can be left blank if a subclass does not need to add additional tabs.
	 * 
	 * @param tabbedPane	the tabbedPane of this dialog.
	 */
	protected abstract void createSupplementalTabs(JTabbedPane tabbedPane);

	@Override protected void setDefaultBounds() {
		setBounds(224,291,300,400);
	}

	/**
	 * When selecting a new color for a link, create the color dialog.
	 */
	protected void colorButtonClicked(){

		colorChoose = new JColorChooser();
		colorChoose.setPreviewPanel(new JPanel());

		ColorSelectionModel model = colorChoose.getSelectionModel();

		model.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent e) {

			}
		});

		ActionListener okListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				ColorSelectionModel model = colorChoose.getSelectionModel();
				currentColor =  model.getSelectedColor();
				colorButton.setBackground(currentColor);
			}
		};

		ActionListener cancelListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
			}
		};

		// The chooser is modal over this dialog, so this call blocks until OK or Cancel.
		JDialog colorDialog = JColorChooser.createDialog(this,"Select a Link Color",true,colorChoose,okListener,cancelListener);
		colorDialog.setVisible(true);

	}

	/**
	 * Creates the appearance tab in the Entity Formatter dialog accessed in the Appearance tabbedPane
	 * @return The Swing component corresponding to the appearance tab
	 */
	protected abstract JPanel createAppearanceTab();

	/**
	 * Create the visibility tab of the dialog.
	 * 
	 * @return The Swing component corresponding to the visibility tab
	 */
	protected abstract JPanel createVisibilityTab();

	/**
	 * Run the Entity Formatter
	 */
	protected abstract void run();

	/**
	 * Close the Entity Formatter dialog
	 */
	protected abstract void close();

}
