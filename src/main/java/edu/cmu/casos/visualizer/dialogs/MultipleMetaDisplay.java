/*
 * Lists meta-network ids as checkboxes so the user can choose which ones a new visualizer shows at
 * first. Which constructor was used sets oMode. The OraFrame constructor also stores the list and
 * the ORA controller, and only that mode reads them. "View" turns the checkbox states into a
 * boolean array that lines up with the list, acts on it for the current mode, then hides and
 * disposes of the dialog; "Close" only hides it.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class MultipleMetaDisplay extends CasosDialog
{

	private OraController oController;
	/**
	 * True when opened from the ORA frame; the View button then calls oRun instead of vRun.
	 */
	private boolean oMode = false;
	private List<MetaMatrix> selected;
	/**
	 * keys, checkboxes and the list passed in share indexes, so flag i belongs to meta-network i.
	 */
	private String[] keys;
	private JCheckBox[] checkboxes;
	private JPanel thePanel;
	
	/**
	 * @param owner VisualizerFrame
	 * @param controller VisualizerController
	 * @param myMMs meta-networks to choose from
	 */
	public MultipleMetaDisplay(VisualizerFrame owner,
			VisualizerController controller, List<MetaMatrix> myMMs) {
		super(owner, false, controller.getOraController().getPreferencesModel());
		this.setTitle("Multiple Meta-Network Display");
		oMode = false;
		init(myMMs);
	}
	
	public MultipleMetaDisplay(OraFrame owner,
		OraController controller, List<MetaMatrix> myMMs) {
		super(owner, false, controller.getPreferencesModel());
		selected = myMMs;
		oController = controller;
		this.setTitle("Multiple Meta-Network Display");
		oMode = true;
		init(myMMs);
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 200, 300);
	}
	
	private void init(List<MetaMatrix> myMMs) {
		thePanel = new JPanel();
		thePanel.setLayout(new BorderLayout());
		
		keys = new String[myMMs.size()];
		for( int i = 0; i < keys.length; i++ )
		{
			keys[i] = myMMs.get(i).getId();
		}
		
		thePanel.setBorder(new EmptyBorder(10,10,10,10));
		
		initializeCheckBoxes();
		initializeButtons();
		this.add(thePanel);
	}
	
	private void initializeCheckBoxes() {
		Box bx = Box.createVerticalBox();
		checkboxes = new JCheckBox[keys.length];
		for( int i = 0; i < keys.length; i++ )
		{
			checkboxes[i] = new JCheckBox(keys[i]);
			bx.add(checkboxes[i]);
		}
		bx.add(Box.createVerticalStrut(10));
		JCheckBox checkAll = new JCheckBox("Check All");
		checkAll.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Set all checkboxes to the state of "Check All"
				JCheckBox jrb = (JCheckBox) e.getSource();
				for( JCheckBox j : checkboxes )
					j.setSelected(jrb.isSelected());
			}
		});
		bx.add(checkAll);
		JScrollPane jsp = new JScrollPane(bx);
		thePanel.add(new JLabel("<html>Select which Meta-Networks to view initially<BR><BR><BR>"), BorderLayout.NORTH);
		thePanel.add(jsp, BorderLayout.CENTER);
	}
	
	private void initializeButtons() {
		JButton run = new JButton("View");
		run.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (oMode)
					oRun();
				else
					vRun();
				
				MultipleMetaDisplay.this.setVisible(false);
				MultipleMetaDisplay.this.dispose();
			}
		});
		
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				MultipleMetaDisplay.this.setVisible(false);
			}
		});
		
		Box bx = Box.createHorizontalBox();
		bx.add(run);
		bx.add(close);
		thePanel.add(WindowUtils.wrapRight(bx), BorderLayout.SOUTH);
	}
	
	private void oRun() {
		boolean[] myValues = new boolean[keys.length];
		for(int i = 0; i < keys.length; i++) {
			myValues[i] = checkboxes[i].isSelected();
		}
		// Passes the full list together with the parallel selection flags, so the factory gets
		// every meta-network and knows which of them are ticked.
		VisualizerController vc = VisualizerFactory.createVisualizer(selected,
				null, oController, true,
				true, myValues);
		
		// When no visualizer is returned, the method asks for a garbage collection and returns
		// without zooming.
		if( vc == null ) {
			System.gc();
			return;
		}
		
		// Automatically scale
		vc.runAutoZoom();
	}
	
	private void vRun() {
		boolean[] myValues = new boolean[keys.length];
		for(int i = 0; i < keys.length; i++) {
			myValues[i] = checkboxes[i].isSelected();
		}
		// The selection is not applied in this mode
	}
}
