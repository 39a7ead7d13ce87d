/*
 * Modal Swing dialogs that collect what is needed to create a nodeset, a network between two
 * nodesets, or a name that is not in a given list. Each dialog installs a validate listener on its
 * OkayCancelDialog base. The nodeset and network dialogs build their result object only when
 * validation passes and set it back to null when it fails, so callers read the result after the
 * dialog has been shown. promptForNodesetData reads the result right after setVisible(true).
 * UniqueIdDialog lays out its controls only inside setVisible, so its instructions and message
 * setters must be called before showing it.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraMessages;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** Dialogs used to create MetaMatrices. */
public class MetaMatrixFactoryDialogs {

	/**
	 * Dialog that asks for the name, class and size of a new nodeset. Its result stays null until
	 * a name passes the uniqueness check against the target meta-matrix.
	 */
	public static class NodesetDataDialog extends OkayCancelDialog {
		private RandomGraphDialog.NewNodesetControl nodesetControl;
		/**
		 * Null until validation succeeds, and reset to null on a failed validation, so a cancel
		 * with no prior valid entry yields null.
		 */
		private MetaMatrixFactory.NodesetData nodesetData;
		/**
		 * Used only to check that the entered name is not already taken.
		 */
		private final MetaMatrix targetMetaMatrix;

		public NodesetDataDialog(final JFrame owner,
				final MetaMatrix targetMetaMatrix) {
			super(owner, true);
			this.targetMetaMatrix = targetMetaMatrix;

            setTitle("Create Nodeset");
			setSize(new Dimension(250, 250));
			// Controls must exist before layoutControls adds nodesetControl to the box; swapping
			// these two calls would add a null component.
			createControls();
			layoutControls();
			// Called after setSize so the final size is centred over the owner.
			this.setLocationRelativeTo(owner);
		}

		/** Convenience method for adding a confirmation listener. */
		public void addOkayListener(final ActionListener listener) {
			addOkayButtonListener(listener);
		}

		/**
		 * Get the nodeset data from this dialog.
		 */
		public MetaMatrixFactory.NodesetData getNodesetData() {
			return nodesetData;
		}

		private void createControls() {
			nodesetControl = new RandomGraphDialog.NewNodesetControl();
			nodesetControl.setIdLabel("Name:");
			nodesetControl.setTypeLabel("Class:");
			nodesetControl.setSizeLabel("Size:");
		}

		private void layoutControls() {
			final String INSTRUCTIONS = "<html>The <b>class</b> determines how this nodeset will"
					+ " be used in measures. The <b>name</b> must be unique for the meta-network.";

			Box box = new Box(BoxLayout.Y_AXIS);
			box.add(WindowUtils.alignLeft(INSTRUCTIONS));
			box.add(Box.createVerticalStrut(8));
			box.add(WindowUtils.alignLeft(nodesetControl));
			box.add(Box.createVerticalStrut(10));

			setNorthComponent(box);
            setOkayButtonText("Create");
			// On success the result is built from the current control values at that moment; on
			// failure focus returns to the name field so the user can correct it.
			super.setValidateListener(new ValidateListener() {
				@Override
				public boolean validate() {
					boolean valid = OraMessages.validateNodesetId(NodesetDataDialog.this, targetMetaMatrix, nodesetControl.getId());
					if (valid) {
						nodesetData = createNodesetData();
					} else {
						nodesetControl.getIdField().requestFocus();
						nodesetData = null;
					}
					return valid;
				}
			});
		}

		private MetaMatrixFactory.NodesetData createNodesetData() {
			MetaMatrixFactory.NodesetData nodesetData = new MetaMatrixFactory.NodesetData();
			nodesetData.id = nodesetControl.getId();
			// Enum valueOf needs the class string to match a NodesetType constant name exactly;
			// any other string throws IllegalArgumentException.
			nodesetData.type = OrganizationFactory.NodesetType.valueOf(nodesetControl.getType());
			nodesetData.size = nodesetControl.getNumberOfNodes();
			return nodesetData;
		}
	}

	/**
	 * Shows the dialog and returns whatever result it holds afterwards, null if no valid entry was
	 * confirmed.
	 */
	public static MetaMatrixFactory.NodesetData promptForNodesetData(final JFrame owner,
			final MetaMatrix targetMetaMatrix) {
		NodesetDataDialog dialog = new NodesetDataDialog(owner, targetMetaMatrix);
		dialog.setVisible(true);
		return dialog.getNodesetData();
	}

	/** Dialog for entering graph data. */
	public static class GraphDataDialog extends OkayCancelDialog {
		/**
		 * Tells the user to add any missing nodesets first, because the combo boxes only list
		 * nodesets already in the meta-network.
		 */
		private final String INSTRUCTIONS = "<html>Select the source and target nodesets for your network, and"
				+ " specify a unique network name."
				+ "<br><br>If the nodesets you want are not available, cancel"
				+ " this window and add them to your meta-network, then try"
				+ " again." + "<br>";
		private JComboBox sourceComboBox;
		private JComboBox targetComboBox;
		private JTextField titleTextField;
		private final MetaMatrix targetMetaNetwork;
		private MetaMatrixFactory.GraphData graphData;

		public GraphDataDialog(final JFrame owner,
				final MetaMatrix targetMetaNetwork) {
			super(owner, true);
			this.targetMetaNetwork = targetMetaNetwork;

            setTitle("Create Network");
			setOkayButtonText("Create");
			setSize(new Dimension(300, 300));
			this.setLocationRelativeTo(owner);
			initialize();
		}

		private void initialize() {
			// Sorted on a copy, so the meta-network's own nodeset collection is not reordered;
			// sorting needs Nodeset to be Comparable.
			List<Nodeset> nodesets = new ArrayList<Nodeset>(targetMetaNetwork.getNodesets());
			Collections.sort(nodesets);

			// One listener shared by both combo boxes: any new source or target selection
			// overwrites the name field with a fresh default id, discarding what the user typed.
			ActionListener listener = new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent event) {
					titleTextField.setText(createDefaultGraphId());
				}
			};

			// Building a JComboBox from a non-empty array selects its first item, so source and
			// target start on the same nodeset; with no nodesets both selections are null.
			sourceComboBox = new JComboBox(nodesets.toArray());
			sourceComboBox.addActionListener(listener);

			targetComboBox = new JComboBox(nodesets.toArray());
			// Listeners are added after construction has set the initial selection, so they do not
			// fire before titleTextField exists below.
			targetComboBox.addActionListener(listener);

			titleTextField = new JTextField(createDefaultGraphId());

			VerticalFormPanel formPanel = new VerticalFormPanel(3);
			formPanel.setComponentLayoutStyle(VerticalFormPanel.LayoutStyle.FILL);
			formPanel.add("Source nodeset:", sourceComboBox);
			formPanel.add("Target nodeset:", targetComboBox);
			formPanel.add("Network name:", titleTextField);

			Box parent = Box.createVerticalBox();
			parent.add(WindowUtils.alignLeft(INSTRUCTIONS));
			parent.add(Box.createVerticalStrut(10));
			parent.add(WindowUtils.alignLeft(formPanel));
			// On success GraphData captures the current source, target and name; on failure focus
			// goes back to the name field and any earlier result is cleared.
			super.setValidateListener(new ValidateListener() {

				@Override
				public boolean validate() {
					boolean valid = OraMessages.validateNetworkId(GraphDataDialog.this, targetMetaNetwork, getNetworkId());

					if (valid) {
						graphData = new MetaMatrixFactory.GraphData(getSourceNodeset(),
								getTargetNodeset(), getNetworkId());
					} else {
						titleTextField.requestFocus();
						graphData = null;
					}
					return valid;
				}
			});

			this.setNorthComponent(parent);
		}

		/**
		 * Creates a graph-id using the nodesets currently selected.
		 */
		private String createDefaultGraphId() {
			// Recomputed from whichever nodesets are selected at the moment of the call.
			return MetaMatrixFactory.createDefaultGraphId(getSourceNodeset(), getTargetNodeset());
		}

		private Nodeset getSourceNodeset() {
			Object obj = sourceComboBox.getSelectedItem();
			return (obj == null) ? null : (Nodeset) obj;
		}

		private Nodeset getTargetNodeset() {
			Object obj = targetComboBox.getSelectedItem();
			return (obj == null) ? null : (Nodeset) obj;
		}

		private String getNetworkId() {
			return titleTextField.getText();
		}

		public MetaMatrixFactory.GraphData getGraphData() {
			return graphData;
		}
	}

	/**
	 * Dialog for entering a name that is not already in use.
	 */
	public static class UniqueIdDialog extends OkayCancelDialog {
		/**
		 * Held by reference as given by the caller; replaced by an empty list at construction only
		 * if null was passed.
		 */
		private List<String> existingIds;

		private LabeledComponent<JTextField> labeledTextField;
		private String instructions;
        public UniqueIdDialog(List<String> existingIds) {
			// No owner window is given for this dialog.
			super(null, true);
			setTitle("Input");
			setExistingIds(existingIds);
			createControls();
		}
		private void createControls() {
			if (existingIds == null) {
				existingIds = new ArrayList<String>();
			}
			labeledTextField = new LabeledComponent<JTextField>("Enter a name:", new JTextField());
			setValidateListener(new ValidateListener() {
				@Override
				public boolean validate() {
					// isUniqueID also fails for an empty entry, which gets this same message.
					if (!isUniqueID()) {
						JOptionPane.showMessageDialog(
	                   		  UniqueIdDialog.this,
	                    	  "The name already exists. Please enter a different one.",
	                    	  "Invalid Name",
	                    	  JOptionPane.ERROR_MESSAGE);
						return false;
					}
					return true;
				}
			});
		}
		private boolean isUniqueID() {
    		String uniqueId = getUniqueId();
    		// Matching is exact and case-sensitive: with existing ids "Agent" and "Task", "agent"
    		// is accepted and "Agent" is rejected.
    		if (uniqueId == null || uniqueId.isEmpty()) return false;
    		return ! existingIds.contains(uniqueId);
    	}
    	public void setExistingIds(final List<String> existingIds) {
    		this.existingIds = existingIds;
    	}
    	/* Need to layout before pack. */
    	@Override
    	public void setVisible(boolean visible) {
    		// Layout is rebuilt on every call so the current instructions and label are used; pack
    		// then sizes the dialog to its contents.
    		layoutControls();
    		pack();
    		super.setVisible(visible);
    	}
    	private void layoutControls() {
    		setNorthComponent(WindowUtils.alignLeft(instructions));
    		Box box = Box.createVerticalBox();
    		box.add(Box.createVerticalStrut(5));
    		box.add(WindowUtils.alignLeft(labeledTextField));
    		box.add(Box.createVerticalStrut(5));
    		setCenterComponent(box);
    	}
		public void setInstructions(String instructions) {
			this.instructions = instructions;
		}
		public void setMessage(String message) {
			// Replaces the whole labelled field, so text typed earlier is lost; call before
			// setVisible for the new label to be laid out.
			labeledTextField = new LabeledComponent<JTextField>(message, new JTextField());
		}
		public String getUniqueId() {
    		return labeledTextField.getComponent().getText();
    	}
	}
}
