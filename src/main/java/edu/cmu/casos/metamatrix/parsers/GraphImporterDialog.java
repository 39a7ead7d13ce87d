package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * importer dialog for graph parsers
 */
public class GraphImporterDialog extends JDialog
{
	private final String INSTRUCTIONS = "<html>Select the source and target node classes for your network, and " +
			"specify a unique network ID." +			
			"<br><br>If the node classes you want are not available, cancel " +
			    "this window and add them to your meta-network, then try again.<br>";
    
	/**
	 * constructor for graph importer dialog
	 * 
	 * @param nodesetList the nodesets to choose from
	 * @param frame the parent frame
	 */
	private GraphImporterDialog(List<Nodeset> nodesetList, JFrame frame) {
		// The dialog is modal, so show() blocks until it is hidden by Create or Close.
		super(frame, "Create Network", true);
		setSize(new Dimension(300,300));
		
		///////////////////////////////////////////////////////////////////////////////////
		
		Collections.sort(nodesetList);
		
		// Any change to either class selection regenerates the ID, replacing whatever the user
		// typed.
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				titleTextField.setText(createDefaultGraphId());
			}				
		};
		Nodeset[] nodeset = nodesetList.toArray(new Nodeset[nodesetList.size()]);
		sourceComboBox = new JComboBox(nodeset);
		sourceComboBox.addActionListener(listener);
		targetComboBox = new JComboBox(nodeset);
		targetComboBox.addActionListener(listener);
		
		// The combo boxes must exist before this call, because the default ID reads their
		// selections.
		titleTextField = new JTextField(createDefaultGraphId());
		
		VerticalFormPanel vfp = new VerticalFormPanel(3);
		vfp.add("Source node class:", sourceComboBox);
		vfp.add("Target node class:", targetComboBox);
		vfp.add("ID:", titleTextField);
		
		Box box = Box.createVerticalBox();
		box.add(WindowUtils.alignLeft(INSTRUCTIONS));
		box.add(Box.createVerticalStrut(10));
		box.add(WindowUtils.alignLeft(vfp));
		
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("Create");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doOK(); }
		});
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {doClose();	}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(closeButton);
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(10,10,10,10));
		contentPanel.add(box, BorderLayout.NORTH);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		setResizable(true);
		getContentPane().add(contentPanel);
		
	}
	
	/**
	 * returns default id for the next new graph matrix
	 * @return String
	 */
	private String createDefaultGraphId() {
		return MetaMatrixFactory.createDefaultGraphId(getSourceNodeset(), getTargetNodeset());
	}
	
	/**
     * returns the source nodeset, or null if none was selected
     * 
     * @return Nodeset the source nodeset, or null if none selected
     */
    private Nodeset getSourceNodeset() {
    	Object selectedItem = sourceComboBox.getSelectedItem();
        return (selectedItem == null) ? null : (Nodeset)selectedItem;        
    }
    
    /**
     * returns the target nodeset, or null if none was selected
     * 
     * @return Nodeset the target nodeset, or null if none selected
     */
    private Nodeset getTargetNodeset() {
    	Object selectedItem = targetComboBox.getSelectedItem();
        return (selectedItem == null) ? null : (Nodeset)selectedItem;        
    }

	/**
	 * called when the close button clicked
	 */
	protected void doClose() {
		setVisible(false);
		// Closing leaves graphData null, which the caller reads as a cancel.
		graphData = null;
	}
	
	/**
	 * called when the ok button clicked
	 */
	protected void doOK() {
		// The selections may be null if there are no nodesets. The ID is taken as typed.
		graphData = new MetaMatrixFactory.GraphData(
				(Nodeset)sourceComboBox.getSelectedItem(), 
				(Nodeset)targetComboBox.getSelectedItem(), 
				titleTextField.getText());
		setVisible(false);
	}

	/**
	 * prompts the user to select nodesets for a graph from the given meta-network, and 
	 * returns the graph properties selected
	 * 
	 * @param metaMatrix the master meta-network
	 * @param frame the parent frame (may be null)
	 * @return graph properties selected by the user
	 */
	public static MetaMatrixFactory.GraphData promptUserForGraphData(MetaMatrix metaMatrix, JFrame frame) {
		// A copy is made, because the dialog sorts the list it is given.
		List<Nodeset> nodesetList = new ArrayList<Nodeset>(metaMatrix.getNodesets());
		GraphImporterDialog dlg = new GraphImporterDialog(nodesetList,frame);
		dlg.setLocationRelativeTo(frame);
		dlg.show();
		// This runs only after the modal dialog is hidden. It returns null if the user closed the
		// dialog.
		return dlg.getGraphData();
	}

	private final JComboBox sourceComboBox;
	private final JComboBox targetComboBox;
	private final JTextField titleTextField;
	private MetaMatrixFactory.GraphData graphData;
	
	private MetaMatrixFactory.GraphData getGraphData() {
		return graphData;
	}
	
}
