/*
 * Builds the input page of a subgroup report: a set of network transformation options and an
 * algorithm selector whose per-algorithm parameter controls are exposed as public fields. The
 * constructor first lays out the page, which runs initUI on the selector, and only then looks up
 * the parameter controls from it. When a meta-network is chosen, onMetaMatrixSelection hands it to
 * the selector through populateMetaMatrix. Validation rejects an empty graph selection with an
 * error dialog before deferring to the selector's own parameter check. Callers read the chosen
 * graphs, algorithms and transform settings through the getters and public fields.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import static edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithm.*;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.AlphaFogParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.AttributeParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.CliquesParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.ComponentsParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.ConcorParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.GirvanNewmanParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.JohnsonParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.KFogParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.KMeansParametersControl;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup.SubgroupAlgorithmSelector.NewmanParametersControl;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CheckComboBoxControl;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SubgroupReportInputPanel extends AbstractReportPanel implements ActionListener {
  /**
   * Single source of the algorithm choices; each parameter-control field below holds the component
   * it returns for one algorithm.
   */
  private SubgroupAlgorithmSelector algorithmSelector = new SubgroupAlgorithmSelector();
  /**
   * This initial instance is replaced by layoutControls during construction, and the replacement
   * is the one placed on the page and seen by callers.
   */
  public TransformParametersControl transformParametersControl = new TransformParametersControl();
  /**
   * These control fields stay null until createParameterControls runs at the end of the
   * constructor.
   */
  public ConcorParametersControl concorParametersControl;
  public CliquesParametersControl cliquesParametersControl;
  public JohnsonParametersControl johnsonParametersControl;
  public KMeansParametersControl kmeansParametersControl;
  public NewmanParametersControl newmanParametersControl;
  public GirvanNewmanParametersControl girvanNewmanParametersControl;
  public AttributeParametersControl attributeParametersControl;
  public ComponentsParametersControl componentsParametersControl;
  public KFogParametersControl kfogParametersControl;
  public AlphaFogParametersControl alphafogParametersControl;

  public SubgroupReportInputPanel(OldWizardMainPanel mainWizard,
                                  GenerateReportsDialog generateReportsDialog) {
    super(mainWizard, generateReportsDialog);

    layoutControls();
    createParameterControls();
  } 

  @Override
  public void onMetaMatrixSelection() {
    MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
    if(metaMatrix == null) return;
    populateMetaMatrix(metaMatrix);
  }

  /**
   * The graph check runs first, so an empty selection shows one error dialog and the selector's
   * parameters are not checked at all; otherwise the result is the selector's verdict alone.
   */
  protected boolean validateUserInput() {
    List<Graph> graphs = getSelectedInputGraphs();
    if(graphs.isEmpty()) {
    	JOptionPane.showMessageDialog(this, 
    			"<html>Please select an input network.", 
    			"No Network Selected", JOptionPane.ERROR_MESSAGE);
    	return false;
    }
    boolean valid = algorithmSelector.validateParameters();
    return valid;
  } 

  /**
   * Each cast assumes the selector returns that algorithm's concrete control type; a different
   * type would throw ClassCastException while the panel is being constructed.
   */
  private void createParameterControls() {
    concorParametersControl = (ConcorParametersControl)algorithmSelector.getParametersComponent(CONCOR);
    cliquesParametersControl = (CliquesParametersControl)algorithmSelector.getParametersComponent(CLIQUES);
    johnsonParametersControl = (JohnsonParametersControl)algorithmSelector.getParametersComponent(JOHNSON);
    kmeansParametersControl = (KMeansParametersControl)algorithmSelector.getParametersComponent(KMEANS);
    newmanParametersControl = (NewmanParametersControl)algorithmSelector.getParametersComponent(NEWMAN);
    girvanNewmanParametersControl = (GirvanNewmanParametersControl)algorithmSelector.getParametersComponent(GIRVAN_NEWMAN);
    attributeParametersControl = (AttributeParametersControl)algorithmSelector.getParametersComponent(ATTRIBUTE);
    componentsParametersControl = (ComponentsParametersControl)algorithmSelector.getParametersComponent(COMPONENTS);
    kfogParametersControl = (KFogParametersControl)algorithmSelector.getParametersComponent(KFOG);
    alphafogParametersControl = (AlphaFogParametersControl)algorithmSelector.getParametersComponent(ALPHAFOG);
  }

  /**
   * Public so a meta-network can also be pushed in directly rather than only through
   * onMetaMatrixSelection.
   */
  public void populateMetaMatrix(MetaMatrix metaMatrix) {
    algorithmSelector.initialize(metaMatrix);
  }

  /**
   * Step 1 goes in the NORTH region and Step 2 in CENTER of a BorderLayout, so the algorithm
   * selector receives any extra space in the content panel.
   */
  private void layoutControls() {
    JPanel contents = new JPanel(new BorderLayout());
    Box topBox = Box.createVerticalBox();

    topBox.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Select the networks transformations to apply:"));
    topBox.add(Box.createVerticalStrut(5));
    transformParametersControl = new TransformParametersControl();
    topBox.add(WindowUtils.indentLeft(transformParametersControl, 10));
    topBox.add(Box.createVerticalStrut(5));
    contents.add(WindowUtils.alignLeft(topBox), BorderLayout.NORTH);

    String algorithmTitle = "<html><b>Step 2:</b> Select one or more grouping algorithms:";
    // The title is set and initUI is called before the selector is added to its box.
    algorithmSelector.setTitle(algorithmTitle);
    algorithmSelector.initUI();
    Box algorithmBox = Box.createVerticalBox();
    algorithmBox.add(Box.createVerticalStrut(5));
    algorithmBox.add(algorithmSelector);

    contents.add(WindowUtils.alignLeft(algorithmBox), BorderLayout.CENTER);

    getContentPanel().add(contents, BorderLayout.CENTER);
  }

  /**
   * Delegates to the inherited getGraphsToAnalyze; validateUserInput calls isEmpty on the result,
   * so it must not be null.
   */
  public List<Graph> getSelectedInputGraphs() {
    return getGraphsToAnalyze();
  }

  /**
   * Both selection getters delegate to the selector and reflect its state at the moment they are
   * called.
   */
  public List<SubgroupAlgorithm> getSelectedAlgorithms() {
    return algorithmSelector.getSelectedAlgorithms();
  }

  public List<String> getSelectedAlgorithmsAsStrings() {
    return algorithmSelector.getSelectedAlgorithmsAsStrings();
  }

  /**
   * Holds the pre-clustering transform options, all unchecked by default; as a non-static inner
   * class it can only be created with an enclosing panel, and callers read its public fields
   * directly.
   */
  public class TransformParametersControl extends JComponent {
    public JCheckBox removeIsolatesCheckBox;
    public JCheckBox removePendantsCheckBox;
    public CheckComboBoxControl symmetrizeControl;
    public JCheckBox coreComponent;
    public TransformParametersControl() {
      setLayout(new BorderLayout());
      removeIsolatesCheckBox = new JCheckBox("Remove isolates before clustering");
      removeIsolatesCheckBox.setSelected(false);
      removeIsolatesCheckBox.setOpaque(false);

      removePendantsCheckBox = new JCheckBox("Remove pendants before clustering");
      removePendantsCheckBox.setSelected(false);
      removePendantsCheckBox.setOpaque(false);

      symmetrizeControl = new CheckComboBoxControl("Symmetrize by method ");
      symmetrizeControl.setOpaque(false);
      symmetrizeControl.setChecked(false);
      // Fills the combo with every SymmetrizeMethod constant in declaration order.
      symmetrizeControl.addItems(TransformParameters.SymmetrizeMethod.values());

      coreComponent = new JCheckBox("Use only the largest component");
      coreComponent.setSelected(false);
      coreComponent.setOpaque(false);


      Box box = Box.createVerticalBox();

      box.add(WindowUtils.alignLeft(removeIsolatesCheckBox));
      box.add(WindowUtils.alignLeft(removePendantsCheckBox));
      box.add(WindowUtils.alignLeft(symmetrizeControl));
      box.add(WindowUtils.alignLeft(coreComponent));

      // Placing the box in NORTH keeps the four options at their preferred height.
      add(box, BorderLayout.NORTH);
    }

  }

}
