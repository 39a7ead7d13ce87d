/*
 * A wizard page for choosing meta-networks. In single mode it shows a DynamicMetaNetworkSelector,
 * which can pick an existing dynamic meta-network or name a new one. In multi-selection mode it
 * shows a MetaNetworkTreeSelector for several. The manager forwards each query and setting to its
 * inner JPanel page. The page swaps the visible control when the mode changes and refills both
 * selectors from the controller's dataset model on resetWizardManager.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DynamicMetaNetworkSelector;
import edu.cmu.casos.Utils.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class SelectMetaMatrixPageManager extends WizardPageManager {
    private SelectMetaMatrixPage page;

    public SelectMetaMatrixPageManager(final OraController oraController, final String title, final WizardPageManager previousPage) {
        super(oraController, title, previousPage);

        page = new SelectMetaMatrixPage(this);
    }

    @Override
    public boolean clickFinish() {
        return false;
    }

    @Override
    public void clickNext() {
    }

    @Override
    public boolean isNextable() {
        return page.isNextable();
    }

    @Override
    public void resetWizardManager() {
        // Finish stays disabled on this page. Both selectors are refilled each time the wizard
        // resets to it, so they match the current dataset list.
        wizardManager.setFinishable(false);
        page.populateControls();
    }

    public boolean isMultiSelection() {
        return page.isMultiSelectionMode();
    }

    public void setMultiSelection(boolean multi) {
        page.setMultiSelectionMode(multi);
    }
    public boolean isEmulationMode() {
        return page.isEmulationOnly();
    }
    public void setEmulationMode(boolean emulation) {
        page.setEmulationOnly(emulation);
    }
    public boolean isCreateNewMetaMatrix() {
        return page.isCreateNewMetaMatrix();
    }
    public String getCreateNewMetaMatrixId() {
        return page.getCreateNewMetaMatrixId();
    }

    /**
     * Reads the single-mode selector whatever the current mode is.
     */
    public DynamicMetaNetwork getMetaMatrixToExtend() {
        return page.getSelectedExistingMetaMatrix();
    }
    /**
     * Returns null unless multi-selection mode is on.
     */
    public List<MetaMatrix> getMultiMetaMatrices() {
            return page.getMultiSelectedMetaMatrices();
    }
    public List<DynamicMetaNetwork> getMultiDynamicMetaNetworks(){
    	return page.getMultiSelectedDynamicMetaNetworks();
    }

	@Override
	public void finishActionPerformed() {
	}

	@Override
	public JComponent getPageComponent() {
		return page;
	}

    private class SelectMetaMatrixPage extends JPanel {
        boolean multiSelectionMode = false;

        private DynamicMetaNetworkSelector metaMatrixSelectorControl;
        private MetaNetworkTreeSelector multiMetaMatrixSelector;
        private final SelectMetaMatrixPageManager manager;

        public SelectMetaMatrixPage(final SelectMetaMatrixPageManager manager) {
            this.manager = manager;

            createControls();
            layoutControls();
        }

        /**
         * Single mode always allows Next. Multi mode needs at least one tree selection.
         */
        public boolean isNextable() {
            boolean valid = true;

            if (isMultiSelectionMode()) {
                valid = multiMetaMatrixSelector.getSelectedCount() > 0;
            }

            return valid;
        }
        public boolean isMultiSelectionMode() {
            return multiSelectionMode;
        }

        /**
         * The panel is rebuilt right away, so switching modes replaces the visible selector.
         */
        public void setMultiSelectionMode(boolean enable) {
            multiSelectionMode = enable;
            layoutControls();
        }
        
        public boolean isEmulationOnly() {
            return metaMatrixSelectorControl.isEmulationOnly();
        }

 
       public void setEmulationOnly(boolean val) {
            metaMatrixSelectorControl.setEmulationOnly(val);
        }

        public boolean isCreateNewMetaMatrix() {
            return metaMatrixSelectorControl.isCreateNewMetaMatrix();
        }

        public String getCreateNewMetaMatrixId() {
            return metaMatrixSelectorControl.getCreateNewId();
        }

        /**
         * Null rather than an empty list outside multi mode, so callers must check the mode or
         * test for null.
         */
        public List<MetaMatrix> getMultiSelectedMetaMatrices() {
            List<MetaMatrix> metaMatrices = null;
            if (isMultiSelectionMode()) {
                metaMatrices = multiMetaMatrixSelector.getSelectedMetaMatrixList();
            }
            return metaMatrices;
        }
        
        public List<DynamicMetaNetwork> getMultiSelectedDynamicMetaNetworks(){
        	List<DynamicMetaNetwork> list = null;
        	if (isMultiSelectionMode()) {
        		list = multiMetaMatrixSelector.getSelectedDynamicMetaNetworkList();
        	}
        	return list;
        }

        public DynamicMetaNetwork getSelectedExistingMetaMatrix() {
            return metaMatrixSelectorControl.getSelectedExistingMetaMatrix();
        }

        private void createControls() {
            metaMatrixSelectorControl = new DynamicMetaNetworkSelector();

            multiMetaMatrixSelector = new MetaNetworkTreeSelector();
            // Each tree selection change calls the manager's updateView, so the wizard can ask
            // isNextable again.
            multiMetaMatrixSelector.addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    manager.updateView();
                }
            });
        }
        private void layoutControls() {
            setLayout(new BorderLayout());

            // Clearing first stops a mode switch from stacking both selectors in the panel.
            removeAll();
            if (isMultiSelectionMode()) {
                Box vertBox = Box.createVerticalBox();
                vertBox.add(WindowUtils.alignLeft("<html>Select one or more meta-networks to modify:"));
                vertBox.add(Box.createVerticalStrut(5));
                vertBox.add(WindowUtils.alignLeft(multiMetaMatrixSelector));
                add(vertBox, BorderLayout.NORTH);
            } else {
                add(metaMatrixSelectorControl, BorderLayout.NORTH);
            }
        }

        /**
         * Both selectors get the same dynamic meta-network list, so each mode offers the same
         * choices.
         */
        public void populateControls() {
        	List<DynamicMetaNetwork> dynamicMetaMatrixList = manager.getOraController().getDatasetModel().getDynamicMetaMatrixList();
            metaMatrixSelectorControl.populateControls(dynamicMetaMatrixList);
            multiMetaMatrixSelector.initialize(dynamicMetaMatrixList);
        }
    }
}
