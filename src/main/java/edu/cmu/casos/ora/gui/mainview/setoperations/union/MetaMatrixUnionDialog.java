package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.mainview.BackgroundMetaMatrixUnionTask;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

public class MetaMatrixUnionDialog extends MultiplePagelistCasosDialog
{
  private final SelectMetaNetworksPage  selectMetaNetworksPage;
  private final SelectNodesAndNetworksPage selectNodesAndNetworksPage;
  private final GeneralUnionPage generalUnionPage;
  private final AutomapUnionPage automapUnionPage;

  /**
   * Each control writes its chosen options into shared union parameters.
   */
  interface IUnionParameterComponent
  {
    void setUnionParameters(UnionAlgorithms.UnionParameters parameters);
  }

  /**
   * Pages selectable as the union method must also validate their controls before the union runs.
   */
  interface IParameterPage extends IUnionParameterComponent
  {
    boolean validateControlState();
  }

  /**
  * Construct a new meta-network union dialog.
  */
  public MetaMatrixUnionDialog(OraFrame parent)
  {
    // Pagelists are added by index: 0 meta-networks, 1 nodesets and networks, 2 union method.
    // enableNodesetNetworkPagelist relies on index 1.
    super(parent, 2);
    setTitle("Meta-Network Union");
    getContentPane().setBackground(Color.white);

    selectMetaNetworksPage = new SelectMetaNetworksPage(this);
    selectNodesAndNetworksPage = new SelectNodesAndNetworksPage(this);
    generalUnionPage = new GeneralUnionPage(this);
    automapUnionPage = new AutomapUnionPage(this);

    super.addPageList("Select the meta-networks to union",
      "Select the meta-networks to union from either those already loaded or from a directory.",
      selectMetaNetworksPage);

    // This page uses one pagelist panel and it is present only if we are not loading the
    // meta-networks from a directory.
    super.addPageList("Select nodesets and networks",
      "Select the nodesets and networks to include in the union. If loading from a " +
      "directory, then all nodesets and networks will be used.",
      selectNodesAndNetworksPage);

    // Both pages share one pagelist; applyClicked reads from whichever is current.
    super.addPageList("Select a union method to run", "",
      generalUnionPage, automapUnionPage);

    // Dialog stays open after a union is run
    super.setVisibleAfterApply(false);
  }

  /**
  * Validate that the meta-matrices could be union.
  *
  * @param parent the parent component
  * @param series the meta-matrices to validate
  * @return <code>true</code> if ok, <code>false</code> otherwise
  */
  public static boolean validateMetaMatrixTypes(Component parent, IMetaMatrixSeries series)
  {
    UnionMetaMatrix.MetaMatrixUnionTypes unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();

    // Fails if nodesets or networks of the same name disagree in type or in source and target
    // across meta-networks.
    if(!unionTypes.addAll(series))
    {
      JOptionPane.showMessageDialog(parent, "<html>" + unionTypes.getErrorMessage() +
        "<br><br>Ensure that across meta-networks:<ul>" +
        "<li>Nodesets of the same name have the same type (e.g. Agent, Knowledge, Task)" +
        "<li>Networks of the same name have the same source and target nodesets", "Inconsistent Meta-Networks",
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }
  
  public static boolean validateMetaMatrixTypes(Component parent, Collection<MetaMatrix> metaNetworks)
  {
    return validateMetaMatrixTypes(parent, new MetaMatrixCompoundSeries(metaNetworks));
  }

  private void setStatus(String text) {
    // Status reporting is not implemented
  }
  
  /**
  * Process the results of a meta-network union task. Handles errors and add union matrix
  * to the current workspace.
  */
  public void processUnionResults(UnionAlgorithms.UnionParameters parameters, UnionAlgorithms.UnionResult results)
  {
    // A null result means the task produced nothing at all; nothing is added.
    if (results == null)
    {
      // We don't have a result for some reason
      JOptionPane.showMessageDialog(this, "<html>There was a union error. The union is canceled.", 
          "Union Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    else if (results.isError())
    {
      // An error with no meta-matrix gives no partial result to offer.
      if (results.metaMatrix == null)
      {
        // No partial result to keep
        JOptionPane.showMessageDialog(this, "<html>There was a union error:" +
            "<br><br>" + results.errorMessage + "<html><br>No union was created.",
          "Union Error", JOptionPane.ERROR_MESSAGE);
        setStatus("Error.");
        return;
      }

      // Show error message and confirm whether to preserve the union.
      int response = JOptionPane.showConfirmDialog(this, "<html>There was a union error:" +
          "<br><br>" + results.errorMessage + "<html><br>Do you want to keep the partial result?",
          "Union Error", JOptionPane.YES_NO_OPTION);

      // If they want results, fall through into the applying the result step below.
      if (response == JOptionPane.NO_OPTION)
      {
        setStatus("Error.");
        return;
      }
    }

    // An empty union is warned about but not added, and its result is not used.
    if (results.count == 0)
    {
      // No error, but empty union
      JOptionPane.showMessageDialog(this, "<html>There were no networks in the union.",
        "Empty Union", JOptionPane.WARNING_MESSAGE);
    }
    else
    {
      // Successful union
      JOptionPane.showMessageDialog(this, "<html>The union was successful.",
        "Success", JOptionPane.INFORMATION_MESSAGE);

      // Add to workspace. Only if we are not saving to a file.
      if (parameters.unionSaveFilename.isEmpty())
      {
        // Id shows the mode; semantic-network unions get "Consolidated".
        results.metaMatrix.setId(parameters.semanticNetworks ? "Consolidated" : "Union");
        controller.getDatasetModel().add(results.metaMatrix);
      }
    }
  }

  /**
  * Set the bounds of this dialog to ensure that it always starts at the same size.
  */
  @Override
  protected void setDefaultBounds()
  {
    setBounds(0, 0, 600, 500);
  }

  @Override
  protected void dialogOpened()
  {
    super.dialogOpened();
    // Meta-network list is refreshed every time the dialog opens.
    selectMetaNetworksPage.populate();
  }
  
  @Override
  protected void applyClicked()
  {
    UnionAlgorithms.UnionParameters parameters = new UnionAlgorithms.UnionParameters();
    // Nodeset and network choices apply only to in-memory meta-networks; a directory union uses
    // all of them.
    if (!selectMetaNetworksPage.isDirectorySelected())
    {
      // meta-network items were chosen in memory
      selectNodesAndNetworksPage.setUnionParameters(parameters);
    }
    
    // Cast holds because only IParameterPage pages are in the last pagelist, where Apply is used.
    IParameterPage currentPage = (IParameterPage)getCurrentPage();
    currentPage.setUnionParameters(parameters);
    if (currentPage.validateControlState())
    {
      BackgroundMetaMatrixUnionTask task = new BackgroundMetaMatrixUnionTask(this, parameters)
      {
        @Override
        public void doWhenDone(UnionAlgorithms.UnionParameters parameters, UnionAlgorithms.UnionResult results)
        {
          processUnionResults(parameters, results);
        }
      };
      // Can run a union task using either meta-networks on disk or in memory 
      if (selectMetaNetworksPage.isDirectorySelected())
        task.setUnionDirectory(selectMetaNetworksPage.getDirectory());
      else task.setMetaMatrixList(getSelectedMetaMatrixList());
      task.execute();
    }
  }
  
  /**
  * User chose to close the dialog.
  */
  @Override
  protected void closeClicked()
  {
  }

  /**
  * Get the list of meta-matrices to utilize for this union.
  */
  public List<MetaMatrix> getSelectedMetaMatrixList()
  {
    return selectMetaNetworksPage.getSelectedMetaMatrixList();
  }
  
  public void enableNodesetNetworkPagelist()
  {
    // Disabled for directory loads, since that page then does not apply.
    super.enablePagelist(1, !selectMetaNetworksPage.isDirectorySelected());
  }
}
