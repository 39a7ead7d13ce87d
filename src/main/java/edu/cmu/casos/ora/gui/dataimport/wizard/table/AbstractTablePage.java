/*
 * Base for table-import pages: pairs a file chooser with a ControlPanel and loads each chosen file
 * into the panel. Later it turns every selected file into one meta-matrix script. Callers must run
 * initialize with the panel before anything else, because the chooser is built from the panel's
 * controller and subclasses lay out both.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.ControlPanel;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;
import edu.cmu.casos.util.FileUtils;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractTablePage extends JComponent
{
    protected ControlPanel controlPanel;
    protected TableResultsFileChooserTextField fileChooser;

    public void initialize(ControlPanel controlPanel)
    {
        // The control panel must be stored before createControls, which asks it for the
        // controller.
        this.controlPanel = controlPanel;
        createControls();
        layoutControls();
    }

    protected void createControls()
    {
        fileChooser = new TableResultsFileChooserTextField(this, controlPanel.getOraController());
        fileChooser.setEnableTextField(false);
        fileChooser.setLabel("");
        fileChooser.addChangeListener(new ChangeListener()
        {

            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Each chooser change hands the chooser's current filename to the control panel to
                // populate it.
                loadFile(fileChooser.getFilename());

            }

        });
        fileChooser.setMultiSelectionEnabled(true);
    }

    protected abstract void layoutControls();

    public TableImportScript createTableScript() throws Exception
    {
        TableImportScript tableScript = new TableImportScript();
        List<String> files = fileChooser.getFilenames();
        for (String file : files)
        {

            // The control panel builds each script from its current query string, so it is pointed
            // at each file in turn and is left on the last one.
            controlPanel.setQueryString(file);
            TableImportScript.MetaMatrixScript mmScript = controlPanel.createAndAddMetaMatrixScript(tableScript);
            // With several files, each script is named after its file: "a.csv" and "b.csv" give
            // ids "a" and "b". A single file keeps whatever id the control panel gave it.
            if (files.size() > 1)
            {
                mmScript.id = FileUtils.getFilenameNoExtension(file);
            }
        }
        return tableScript;
    }

    private void loadFile(String filename)
    {
        controlPanel.populate(filename);
    }
}
