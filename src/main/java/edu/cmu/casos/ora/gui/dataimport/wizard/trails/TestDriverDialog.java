/*
 * Runs the trails pages outside the main application as a stand-alone dialog backed by a
 * TrailsController that has no OraController. initialize must be called before the dialog is
 * shown: it creates the pages, registers the import and create pages as controller views so they
 * receive dirty flags, and places them in a list-style page pane that becomes the content pane.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialogPane;
import com.jidesoft.dialog.PageList;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;

public class TestDriverDialog extends OkayCancelCasosDialog {

  /**
   * With a null OraController, TrailsPage.getPreferencesModel falls back to a new
   * PreferencesModel.
   */
  private TrailsController controller = new TrailsController(null);

  private ImportPage importPage;
  private ImportTrailsPage importTrailsPage;
  private ImportAttributesPage importAttributesPage;
  private CreateTrailsPage createTrailsPage;

  public TestDriverDialog() {
    super(null, new PreferencesModel(null));
    setTitle("Ego Trails");
  }

  public void initialize() {
    // Intentionally exclude button panel from page dialog pane.
    MultiplePageDialogPane pageDialogPane = new MultiplePageDialogPane(MultiplePageDialogPane.LIST_STYLE) {
      @Override
      public ButtonPanel createButtonPanel() {
        return null;
      }
    };

    importPage = new ImportPage(controller);
    importTrailsPage = new ImportTrailsPage(controller);
    importAttributesPage = new ImportAttributesPage(controller);
    createTrailsPage = new CreateTrailsPage(controller);

    // Only views registered here are marked dirty by the controller after imports and dataset
    // changes.
    controller.addModelView(importPage);
    controller.addModelView(createTrailsPage);

    PageList pages = new PageList();
    pages.addElement(importPage);
    pages.addElement(createTrailsPage);

    pageDialogPane.setPageList(pages);
    // initComponents runs after setPageList so the pane is built from the complete page list.
    pageDialogPane.initComponents();

    setContentPane(pageDialogPane);
  }

  @Override
  protected void setDefaultBounds() {
    // Fixed 700x700 window placed at the screen origin.
    setBounds(0, 0, 700, 700);
  }

  public static void main(String[] args) {
    WindowUtils.setNativeLookAndFeel();
    TestDriverDialog entityDialog = new TestDriverDialog();
    entityDialog.initialize();
    // initialize has to come before setVisible because the content pane is only set there.
    entityDialog.setVisible(true);
  }
}
