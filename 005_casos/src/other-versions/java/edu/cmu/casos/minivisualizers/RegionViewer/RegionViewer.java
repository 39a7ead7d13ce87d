/*
 * A dialog that gets a shapefile path, typed in or picked with a file chooser, and on Run passes
 * it with the metamatrix and ORA controller to CartographerMain, then closes. A SpringLayout
 * stacks an instruction label, the shapefile row and the Close/Run row. The preferences passed in
 * are kept so the file chooser can be built from them.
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
	private JTextField shapeField;
	/**
	 * The constructor replaces this with its preferences argument, which the file chooser then
	 * uses.
	 */
	private PreferencesModel preferences = new PreferencesModel(null);
	private MetaMatrix matrix;
	private OraController oraController;

	public RegionViewer(JFrame frame, PreferencesModel preferences, MetaMatrix matrix,
			OraController oraController){
		super(frame, preferences);
		this.oraController = oraController;
		this.matrix = matrix;
		this.preferences = preferences;
		this.setTitle("Region Viewer");
		//Initialize UI
		this.initialize();
	}

	private void initialize(){

		JPanel top = setupShapefilePane();
		JPanel bottom = setupButtonPane();

		JLabel label = new JLabel("Select a Shapefile to load into the Region Viewer");
		// The components are added first, and the constraints below then position these same
		// instances under the SpringLayout.
		this.add(top);
		this.add(label);
		this.add(bottom);

		Container contentPane = this.getContentPane();
		SpringLayout layout = new SpringLayout();
		contentPane.setLayout(layout);

		// The label sits 5 pixels below the top edge. The East constraints use -5 so each right
		// edge stays 5 pixels inside the pane.
		layout.putConstraint("North", label, 5, "North", contentPane);
		layout.putConstraint("West", label, 5, "West", contentPane);
		layout.putConstraint("East", label, -5, "East", contentPane);

		// The shapefile row hangs 5 pixels below the label, and the button row is pinned 5 pixels
		// above the bottom, so any spare height falls between them.
		layout.putConstraint("North", top, 5, "South", label);
		layout.putConstraint("West", top, 5, "West", contentPane);
		layout.putConstraint("East", top, -5, "East", contentPane);

		layout.putConstraint("South", bottom, -5, "South",
				contentPane);
		layout.putConstraint("West", bottom, 5, "West", contentPane);
		layout.putConstraint("East", bottom, -5, "East", contentPane);


	}



	private void close(){
		// Hides and then disposes the dialog, freeing its window; both Close and a finished Run
		// call this.
		this.setVisible(false);
		this.dispose();
	}
	/**
	 * "Run" and "Close" buttons
	 * @return the button pane
	 */
	private JPanel setupButtonPane(){
		JPanel buttonPane = new JPanel();
		JButton runButton = new JButton("Run");
		JButton closeButton = new JButton("Close");

		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.add(closeButton);
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Glue takes up the free width, so Close sits at the left and Run at the right.
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(runButton);
		runButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				runButtonClicked();
			}
		});
		buttonPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		return buttonPane;
	}

	private JTabbedPane setupAttributeMeasurePane(){
		JTabbedPane tabPane = new JTabbedPane();

		JPanel measurePane = new JPanel();

		String measures[] = {"asdfasf", "asdfasf"};
		//Put the options into a combo box
		JComboBox measureBox = new JComboBox(measures);
		measurePane.add(measureBox);

		JPanel attributePane= new JPanel();
		String attributes[] = {"asdfasf", "asdfasf"};
		//Put the options into a combo box
		JComboBox attributeBox= new JComboBox(attributes);
		attributePane.add(attributeBox);

		tabPane.addTab("Select Measure", measurePane);
		tabPane.addTab("Select Attribute", attributePane);

		return tabPane;
	}

	private JPanel setupShapefilePane(){
		JPanel pane = new JPanel();
		JLabel label = new JLabel("Shapefile");
		shapeField = new JTextField(30);
		JButton button = new JButton("Load");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				shapeFileButtonClicked();
			}
		});
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
		pane.add(label);
		pane.add(shapeField);
		pane.add(button);
		return pane;
	}

	private JPanel setupDirectoryPane(){
		JPanel pane = new JPanel();
		JLabel label = new JLabel("Image Output Directory");
		JTextField directoryField = new JTextField(30);
		JButton button = new JButton("Load");

		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));

		pane.add(label);
		pane.add(directoryField);
		pane.add(button);	
		return pane;
	}

	private void runButtonClicked(){
		// The path is whatever the text field holds, typed in or filled by the Load chooser.
		String path = shapeField.getText();
		//Send the metamatrix, the current ora controller, and a path to the shapefile
		//to the main constructor of the cartographer
		new CartographerMain(matrix, path, oraController);
		// CartographerMain's constructor loads the matrix, colors the layer and shows its own
		// frame, so this dialog can close right after.
		this.close();
	}

	private void shapeFileButtonClicked(){
		FileFilter filter = GeometryUtilities.getFileFilter("SHP");
		String title = "Load Shapefile";
		CasosFileChooser fc = new CasosFileChooser(this.preferences);
		// With an SHP filter, only that type is offered; if none is available, the chooser falls
		// back to listing all files.
		if (filter != null) {
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(filter);
		}
		else {
			// No filter available, so accept any file type
			fc.setAcceptAllFileFilterUsed(true);
		}
		fc.setDialogTitle(title);
		int returnVal = fc.showOpenDialog(this);
		// Cancelling or an error leaves the field's current text unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			//Set this text in the field
			shapeField.setText(file.getAbsolutePath());
		}
	}


	@Override
	protected void setDefaultBounds() {
		// The default placement is 250,250 with a size of 400 by 200.
		this.setBounds(250, 250, 400, 200);
	}

	public static void main (String args[]){
	}
}
