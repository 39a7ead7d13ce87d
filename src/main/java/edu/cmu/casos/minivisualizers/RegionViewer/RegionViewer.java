/*
 * Dialog that collects a shapefile path and, on Run, hands that path, the current meta-matrix and
 * the ORA controller to CartographerMain. The window holds a prompt label at the top, a path row
 * (text field plus Load button that opens a file chooser) beneath it, and a Close/Run row pinned
 * to the bottom. The path can be typed or filled in from the chooser; Run reads whatever text is
 * in the field at the time.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class RegionViewer extends CasosDialog{
	/**
	 * Replaced by the constructor's model; the file chooser uses this field, so it gets the
	 * caller's preferences.
	 */
	private PreferencesModel preferencesModel = new PreferencesModel(null);
	@Override
	protected void setDefaultBounds() {
		setBounds(250,250,800,600);
	}

	@Override
	public void reset() {
		// After reset, a later Run passes a null matrix to CartographerMain.
		matrix = null;

	}
	
	private MetaMatrix matrix=null;
    private JTextField sfTextField;
	private OraController controller;

	public RegionViewer(JFrame parent,PreferencesModel pModel, MetaMatrix pMatrix,OraController passController) {
		super(parent,pModel);
		controller=passController;
		matrix=pMatrix;
		preferencesModel=pModel;
		setTitle("Region Viewer");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		initialize();
	}	


	private void initialize() {
		JPanel sfPanel = setupShapefilePane();
		JPanel buttonPanel = setupButtonPane();
		JLabel welcomeLabel = new JLabel("Select a Shapefile to load into the Region Viewer");
		// Components are added before the SpringLayout is installed; each is then tied to the
		// content pane's edges with 5-pixel insets, the label and path row stacked from the top,
		// the button row from the bottom.
		this.add(sfPanel);
		this.add(welcomeLabel);
		this.add(buttonPanel);
		
		Container cp = this.getContentPane();
		SpringLayout layout = new SpringLayout();
		cp.setLayout(layout);
		
		layout.putConstraint(SpringLayout.NORTH, welcomeLabel, 5, SpringLayout.NORTH, cp);
		layout.putConstraint(SpringLayout.WEST, welcomeLabel,5, SpringLayout.WEST, cp);
		layout.putConstraint(SpringLayout.EAST, welcomeLabel,-5, SpringLayout.EAST, cp);

		layout.putConstraint(SpringLayout.NORTH, sfPanel, 5, SpringLayout.SOUTH, welcomeLabel);
		layout.putConstraint(SpringLayout.WEST, sfPanel, 5, SpringLayout.WEST, cp);
		layout.putConstraint(SpringLayout.EAST, sfPanel, -5, SpringLayout.EAST, cp);
		
		// The button row is anchored only by its south edge, so it stays at the bottom as the
		// dialog resizes, with free space left above it.
		layout.putConstraint(SpringLayout.SOUTH, buttonPanel, -5, SpringLayout.SOUTH, cp);
		layout.putConstraint(SpringLayout.WEST, buttonPanel, 5, SpringLayout.WEST, cp);
		layout.putConstraint(SpringLayout.EAST, buttonPanel, -5, SpringLayout.EAST, cp);

	}

	private JPanel setupButtonPane() {
		JPanel p = new JPanel();
		JButton runButton = new JButton("Run");
		JButton closeButton = new JButton("Close");
		// Close sits on the left and the glue pushes Run to the right edge.
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				
				close();
			}
		});
		p.add(Box.createHorizontalGlue());
		p.add(runButton);
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				
				runButtonClicked();
			}
		});
		p.setBorder(new EmptyBorder(5,5,5,5));
		return p;
	}
	/**
	 * Builds two tabs, "Select Measure" and "Select Attribute", each holding one combo box filled
	 * from a fixed string array.
	 */
	private JTabbedPane setupAttributeMeasurePane() {
		JTabbedPane p = new JTabbedPane();
		
        JPanel measurePanel = new JPanel();
        String[] counties = {"asdfasf","asdfasf"};
        JComboBox countyList = new JComboBox(counties);
        measurePanel.add(countyList);

        JPanel attributePanel = new JPanel();
        String[] counties2 = {"asdfasf","asdfasf"};
        JComboBox countyList2 = new JComboBox(counties2);
        attributePanel.add(countyList2);

		p.addTab("Select Measure", measurePanel);
		p.addTab("Select Attribute", attributePanel);
		
		
		return p;
	}
	private JPanel setupShapefilePane() {
		JPanel p = new JPanel();
		JLabel sfLabel = new JLabel("Shapefile");
		// Kept in a field because runButtonClicked reads the path from it and
		// shapeFileButtonClicked writes into it.
		sfTextField = new JTextField(30);		
		final JButton sfButton = new JButton("Load");
		sfButton.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent evt) {
				shapeFileButtonClicked();
			}
		});
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(sfLabel);;
		p.add(sfTextField);
		p.add(sfButton);
		return p;
	}
	/**
	 * A labelled text field with a Load button for an image output directory; no listener is
	 * attached to the button here.
	 */
	private JPanel setupDirectoryPane() {
		JPanel p = new JPanel();
		JLabel dirLabel = new JLabel("Image Output Directory");
		JTextField dirTextField = new JTextField(30);		
		JButton dirButton = new JButton("Load");
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(dirLabel);;
		p.add(dirTextField);
		p.add(dirButton);
		return p;
	}
	
	private void runButtonClicked() {
		
		// The text is passed exactly as it stands, empty or hand-edited, with no check that the
		// file exists.
		String input = sfTextField.getText();
		CartographerMain cm  = new CartographerMain(matrix,input, controller);
	}
	private void shapeFileButtonClicked() {
		FileFilter fileFilter = GeometryUtilities.getFileFilter("SHP");
		String title = "Load Shapefile";

		CasosFileChooser fileChooser = new CasosFileChooser(preferencesModel);
		// When GeometryUtilities returns no SHP filter, the chooser falls back to accepting all
		// files.
		if (fileFilter != null) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(fileFilter);
		} else {
			fileChooser.setAcceptAllFileFilterUsed(true);
		}
		fileChooser.setDialogTitle(title);
		int retVal = fileChooser.showOpenDialog(this);
		// Only an approved selection overwrites the path; cancelling the chooser keeps the
		// previous text.
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			sfTextField.setText(file.getAbsolutePath());
		}
		
	}

}
