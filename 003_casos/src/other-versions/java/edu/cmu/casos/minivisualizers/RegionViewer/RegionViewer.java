/*
 * Dialog for choosing a shapefile and opening the region viewer on a meta-matrix. Load opens a
 * chooser filtered to SHP files and writes the chosen path into the text field. Run passes
 * whatever text is in that field, together with the matrix and the OraController, to a new
 * CartographerMain, then closes the dialog. A SpringLayout pins an instruction label to the top,
 * the shapefile row below it and the button row to the bottom.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class RegionViewer extends CasosDialog {

	/**
	 * Holds the shapefile path. It is the only input Run reads, whether typed by hand or filled in
	 * by Load.
	 */
	private JTextField shapeField;
	/**
	 * A default that the constructor replaces with the caller's preferences. The file chooser uses
	 * it.
	 */
	private PreferencesModel preferences = new PreferencesModel(null);
	private MetaMatrix matrix;
	private OraController oraController;

	public RegionViewer(JFrame parent, PreferencesModel preferences, MetaMatrix matrix, OraController oraController) {
		super(parent, preferences);
		this.oraController = oraController;
		this.matrix = matrix;
		this.preferences = preferences;
		setTitle("Region Viewer");
		// Runs after the fields are set, because the button handlers read matrix, oraController
		// and preferences.
		initialize();
	}

	private void initialize() {
		JPanel shapePane = setupShapefilePane();
		JPanel buttonPane = setupButtonPane();

		JLabel instructionLabel = new JLabel("Select a Shapefile to load into the Region Viewer");
		// JDialog.add places these in the content pane, so the SpringLayout constraints below
		// refer to that pane.
		add(shapePane);
		add(instructionLabel);
		add(buttonPane);

		Container pane = getContentPane();
		SpringLayout layout = new SpringLayout();
		pane.setLayout(layout);

		// The label sits 5 px below the top and stretches between the sides with 5 px insets.
		// Negative offsets move the east edge inward.
		layout.putConstraint(SpringLayout.NORTH, instructionLabel, 5, SpringLayout.NORTH, pane);
		layout.putConstraint(SpringLayout.WEST, instructionLabel, 5, SpringLayout.WEST, pane);
		layout.putConstraint(SpringLayout.EAST, instructionLabel, -5, SpringLayout.EAST, pane);

		layout.putConstraint(SpringLayout.NORTH, shapePane, 5, SpringLayout.SOUTH, instructionLabel);
		layout.putConstraint(SpringLayout.WEST, shapePane, 5, SpringLayout.WEST, pane);
		layout.putConstraint(SpringLayout.EAST, shapePane, -5, SpringLayout.EAST, pane);

		// The button row is anchored to the bottom edge, independent of the rows above it.
		layout.putConstraint(SpringLayout.SOUTH, buttonPane, -5, SpringLayout.SOUTH, pane);
		layout.putConstraint(SpringLayout.WEST, buttonPane, 5, SpringLayout.WEST, pane);
		layout.putConstraint(SpringLayout.EAST, buttonPane, -5, SpringLayout.EAST, pane);

	}

	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * @return JPanel
	 */
	private JPanel setupButtonPane() {
		JPanel buttonPane = new JPanel();
		JButton runButton = new JButton("Run");
		JButton closeButton = new JButton("Close");

		// The glue between the buttons pushes Close to the left edge and Run to the right edge.
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(runButton);
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runButtonClicked();
			}
		});
		buttonPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		return buttonPane;
	}

	/**
	 * Builds a two-tab pane with one combo box per tab, measures first and then attributes.
	 */
	private JTabbedPane setupAttributeMeasurePane() {
		JTabbedPane attrMeasPane = new JTabbedPane();
		JPanel measPanel = new JPanel();
		String[] measures = { "asdfasf", "asdfasf" };
		JComboBox measDropdown = new JComboBox(measures);
		measPanel.add(measDropdown);
		JPanel attrPanel = new JPanel();
		String[] attributes = { "asdfasf", "asdfasf" };
		JComboBox attrDropdown = new JComboBox(attributes);
		attrPanel.add(attrDropdown);
		attrMeasPane.addTab("Select Measure", measPanel);
		attrMeasPane.addTab("Select Attribute", attrPanel);

		return attrMeasPane;
	}

	/**
	 * @return JPanel
	 */
	private JPanel setupShapefilePane() {
		JPanel shapeFilePane = new JPanel();
		JLabel shapeLabel = new JLabel("Shapefile");
		shapeField = new JTextField(30);
		JButton loadButton = new JButton("Load");
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shapeFileButtonClicked();
			}
		});
		shapeFilePane.setLayout(new BoxLayout(shapeFilePane, BoxLayout.X_AXIS));
		shapeFilePane.add(shapeLabel);
		shapeFilePane.add(shapeField);
		shapeFilePane.add(loadButton);

		return shapeFilePane;
	}

	/**
	 * @return JPanel
	 */
	private JPanel setupDirectoryPane() {
		// Builds a label, a 30-column text field and a button laid out left to right, in the same
		// shape as the shapefile row.
		JPanel imageOutputPane = new JPanel();
		JLabel directoryLabel = new JLabel("Image Output Directory");
		JTextField directoryField = new JTextField(30);
		JButton loadButton = new JButton("Load");

		imageOutputPane.setLayout(new BoxLayout(imageOutputPane, BoxLayout.X_AXIS));
		imageOutputPane.add(directoryLabel);
		imageOutputPane.add(directoryField);
		imageOutputPane.add(loadButton);

		return imageOutputPane;
	}

	private void runButtonClicked() {
		String shapeLoc = shapeField.getText();
		// The field's text is passed unchecked, including an empty string. The dialog closes right
		// after the viewer is started.
		new CartographerMain(matrix, shapeLoc, oraController);
		close();
	}

	private void shapeFileButtonClicked() {
		// If no SHP filter is available, the chooser falls back to accepting all files.
		FileFilter filter = GeometryUtilities.getFileFilter("SHP");
		String title = "Load Shapefile";
		CasosFileChooser kbFileChooser = new CasosFileChooser(preferences);
		if (filter != null) {
			kbFileChooser.setAcceptAllFileFilterUsed(false);
			kbFileChooser.setFileFilter(filter);
		} else {
			kbFileChooser.setAcceptAllFileFilterUsed(true);
		}

		kbFileChooser.setDialogTitle(title);
		int val = kbFileChooser.showOpenDialog(this);
		// Only an approved choice replaces the field's text. Cancelling keeps the previous path.
		if (val == JFileChooser.APPROVE_OPTION) {
			File sel = kbFileChooser.getSelectedFile();
			shapeField.setText(sel.getAbsolutePath());
		}
	}

	@Override
	protected void setDefaultBounds() {
		// Places the dialog at (250, 250) with a size of 800 by 600.
		setBounds(250, 250, 800, 600);
	}
}
