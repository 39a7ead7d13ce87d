package edu.cmu.casos.visualizer.drilldownwizard;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Dialog that hosts the drill down wizard page and the node selector.
 *
 */
public class OldDrillDownWindow extends CasosDialog {

	//The visualizer controller of the owning frame.
	private VisualizerController	socialInsightController;

	private KeySetVisualizerController keySetController;
	private KeySetModel keySetModel;

	//The key set grid GUI panel.
	private NodeSelectorTabbedComponent	nodeSelector;

	//The wizard manager.
	private OldDrillDownManager drillDownManager;



	/**
	 * Class constructor.
	 * 
	 * @param owner Parent window.
	 */
	public OldDrillDownWindow(VisualizerFrame owner) {
		// The dialog is created modal here, but createTopSubCommands later switches it to
		// non-modal.
		super (owner, true, owner.getController().getOraController().getPreferencesModel());

		socialInsightController = owner.getController();
		

		
		// keySetController must be assigned before createTopSubCommands runs, because the manager
		// captures it at that point.
		nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(owner.getController(), this, true);
		keySetModel = nodeSelector.getKeySetModel();
		keySetController = (KeySetVisualizerController) nodeSelector.getKeySetController();
		
		
		
		//Register a selection listener on the nodeselector.
		keySetModel.addKeySetSelectionListener(new IKeySetSelectionListener() {

			//This handler method is executed whenever the user clicks on a row of the nodeselector.
			@Override
			public void keySetSelectionPerformed(KeySetItem item) {
				// drillDownManager is still null when this listener is registered. It is assigned
				// in createTopSubCommands before the constructor returns.
				drillDownManager.run();
			}
		});

		setLayout(new BorderLayout());

		Box topBox = new Box(BoxLayout.PAGE_AXIS);
		createTopSubCommands(topBox);
		add(topBox, BorderLayout.NORTH);
		
		add(nodeSelector, BorderLayout.CENTER);


	}

	/**
	 * Every call, including one that hides the dialog, forces single selection and clears all
	 * keyset checks.
	 */
	@Override
	public void setVisible(boolean visible) {

		//Set single selection mode for the keyset.
		keySetModel.setSingleSelectionMode(true);
		//Clear the nodeselector.
		keySetModel.setAllItemsSelected(false);
		nodeSelector.resetGrid();


		// The reset happens before the dialog is shown, so it always opens with no keyset rows
		// selected.
		super.setVisible(visible);


	}

	@Override
	protected void setDefaultBounds() { setBounds(225, 200, 500, 400); }


	/**
	 * Constructs wizard panel.
	 * 
	 * @param box Box on the dialog that will hold the wizard page.
	 */
	public void createTopSubCommands(Box box) {
		drillDownManager = new OldDrillDownManager(socialInsightController, keySetController);

		this.setTitle("Drill Down Wizard" );
		// Overrides the modal flag passed to the constructor.
		super.setModal(false);

		box.add(drillDownManager.getDrillDownPage());

	}



	
}
