/*
 * Keeps one ChangeList and gives the UI its edit, save and load operations. Delete, merge and
 * type-change edits are each turned into a row of column strings by a shared ChangeListStrings,
 * loaded into a shared ChangeListLine, and added to the list in normalized form. Saving and
 * loading first ask for a path through a file chooser, then dispatch on SaveType or LoadType to a
 * reader or writer for change list, delete list or thesaurus files. The load methods mute the meta
 * matrix's events while reading and fire one change event at the end, and save and load failures
 * are reported in a dialog and return false.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.automap.thesaurus.AbstractThesaurusFileReader;
import edu.cmu.casos.automap.thesaurus.DeleteListToChangeListFileReader;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileWriter;
import edu.cmu.casos.automap.thesaurus.ThesaurusToChangeListFileReader;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import static edu.cmu.casos.ora.OraFileFormat.TSV;

public class ChangeListManager
{
    /**
     * The list that every add, remove, save and load works on; its meta matrix is what the load
     * methods silence and then notify.
     */
    private final ChangeList changelist = new ChangeList();
    /**
     * Scratch line and row buffer reused by every add call; each call clears and rebuilds the row
     * before initializing the line, so no column values carry over between edits.
     */
    private final ChangeListLine changelistLine = new ChangeListLine();
    private final ChangeListStrings changelistStrings = new ChangeListStrings();

    public ChangeList getChangelist() { return changelist; }
    
    /**
     * Shortcut that deletes a node by its container nodeset and id.
     */
    public void addDelete(OrgNode node)
    {
        addDelete(node.getContainer(), node.getId());
    }

    /**
     * Records a delete row for the id in the nodeset. Any exception while building or adding the
     * row is only printed, so the caller gets no sign that the edit may not have been recorded.
     */
    public void addDelete(Nodeset nodeset, String id)
    {
        try
        {
            changelistLine.initialize(changelistStrings.createDelete(nodeset,id));
            changelist.addNormalized(changelistLine);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Records a merge row naming the current node and the node it merges into, each by nodeset and
     * id; failures are printed and swallowed as in addDelete.
     */
    public void addMerge(Nodeset currentNodeset, String currentId, Nodeset newNodeset, String newId)
    {
        try
        {
            changelistLine.initialize( changelistStrings.createMerge(currentNodeset,currentId, newNodeset, newId) );
            changelist.addNormalized(changelistLine);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Records a meta-type change for the node, choosing the type from the first letter of
     * typeLetter; any exception, including one raised while parsing the letter, is printed and
     * swallowed.
     */
    public void addNodeTypeChange(Nodeset nodeset, String id, String typeLetter)
    {
        try
        {
            changelistLine.initialize( changelistStrings.createMetaTypeChange(nodeset,id,AutomapConstants.MetaType.parseByFirstLetter(typeLetter)) );
            changelist.addNormalized(changelistLine);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }


    public boolean isEmptyChangeList()
    {
        return changelist.isEmpty();
    }

    public boolean isDirtyChangeList()
    {
        return changelist.isDirty();
    }
    
    /**
     * Top-level save: refuses an empty list with a dialog, asks for a path, then writes in the
     * format saveType names. A null path from promptSave means the user cancelled, closed the
     * dialog, or an overwrite delete failed, and yields false. If the chosen file still exists at
     * this point the user picked Append, and each save method reads that file in before writing.
     */
    public boolean saveChangeList(Component parent, SaveType saveType, PreferencesModel preferences)
    {
        if( isEmptyChangeList() )
        {
            JOptionPane.showMessageDialog(parent, "The change list is empty and cannot be saved.", "Empty Change List", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        String updatedPath = promptSave(parent, saveType.dialogTitle, saveType.defaultFileFormat, preferences);
        if( null == updatedPath )
        {
            return false;
        }

        // Stays false for any save type that none of the branches handles.
        boolean isSaved = false;
        if( SaveType.SAVE_AS_CHANGELIST == saveType )
        {
            isSaved = saveChangeList(parent, updatedPath);
        }
        else if( SaveType.SAVE_AS_DELETE_LIST == saveType )
        {
            isSaved = saveChangeListAsDeleteList(parent, updatedPath);
        }
        else if( SaveType.SAVE_AS_THESAURUS == saveType )
        {
            isSaved = saveChangeListAsThesaurus(parent, false, updatedPath);
        }
        else if( SaveType.SAVE_AGENT_CHANGES_AS_THESAURUS == saveType )
        {
            isSaved = saveChangeListAsThesaurus(parent, true, updatedPath);
        }

        return isSaved;
    }

    /**
     * Convenience form that saves in change list format.
     */
    public boolean saveChangeList(Component parent, PreferencesModel preferences)
    {
        return saveChangeList(parent, SaveType.SAVE_AS_CHANGELIST, preferences);
    }


    /**
     * Writes the change list file at updatedPath. When the file already exists (Append was
     * chosen), what gets written is a new ChangeList built over a new MetaMatrix made from the
     * live one, with the existing file read into it; otherwise the live list is written directly.
     */
    private boolean saveChangeList(Component parent, String updatedPath)
    {

        ChangelistFileWriter writer = new ChangelistFileWriter();

        ChangeList savedChangeList = changelist;
        boolean isExistingOra = new File(updatedPath).exists();
        try
        {
            if( isExistingOra )
            {
                savedChangeList = new ChangeList();
                savedChangeList.setMetaMatrix( new MetaMatrix(changelist.getMetaMatrix()) );
                new ChangelistFileReader().readInto(savedChangeList, updatedPath);
            }

            writer.write(savedChangeList, updatedPath);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, "<html>There was an error saving the change list:<br>"+e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Saves as a delete list: an existing file at the path is loaded first, ChangelistToDeleteList
     * adds the change list's entries to it, and the combined list is saved back to the same path.
     */
    private boolean saveChangeListAsDeleteList(Component parent, String updatedPath)
    {
        try
        {
            DeleteList deleteList = new DeleteList();
            File existingDeletelListFile = new File(updatedPath);
            if( existingDeletelListFile.exists() )
            {
                deleteList.load(updatedPath);
            }

            ChangelistToDeleteList converter = new ChangelistToDeleteList();
            converter.add(changelist, deleteList);
            deleteList.save(updatedPath);

            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, "<html>There was an error saving the change list to a delete list:<br>"+e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Saves as a thesaurus the same way: an existing file is read in, ChangelistToThesaurus adds
     * the change list's entries (restricted to agent changes when isAgentOnly is true), and the
     * result is written to the same path.
     */
    private boolean saveChangeListAsThesaurus(Component parent, boolean isAgentOnly, String updatedPath)
    {
        try
        {
            Thesaurus thesaurus = new Thesaurus();
            File existingThesaurusFile = new File(updatedPath);
            if( existingThesaurusFile.exists() )
            {
                new ThesaurusFileReader().readInto(updatedPath, thesaurus);
            }

            ChangelistToThesaurus converter = new ChangelistToThesaurus();
            converter.setOnlyAgents(isAgentOnly);
            converter.add(changelist, thesaurus);
            new ThesaurusFileWriter().write(thesaurus, updatedPath);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, "<html>There was an error saving the change list as a thesaurus:<br>"+e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Top-level load: asks for a file, then reads it into the live change list with the reader
     * that loadType selects; a cancelled chooser returns false without touching the list.
     */
    public boolean loadChangeList(Component parent, LoadType loadType, PreferencesModel preferences)
    {
        String updatedPath = promptLoad(parent, loadType.dialogTitle, loadType.defaultFileFormat, preferences);
        if( null == updatedPath )
        {
            return false;
        }

        boolean isLoaded = false;

        switch( loadType )
        {
            case LOAD_FROM_CHANGELIST:
                isLoaded = loadChangeList(parent, updatedPath);
            break;

            // Delete list files go through loadThesaurusAsDeleteList, which uses the delete-list
            // reader.
            case LOAD_FROM_DELETE_LIST:
                isLoaded = loadThesaurusAsDeleteList(parent, updatedPath);
            break;

            case LOAD_FROM_THESAURUS:
                // No thesaurus configuration is chosen on this path, so the reader is given null.
                isLoaded = loadThesaurusAsChangeList(parent, updatedPath, null);
            break;
        }

        return isLoaded;
    }

    /**
     * Reads a change list file into the live list, not a fresh one. Events on the meta matrix are
     * switched off for the read, and the value setEnableEvents returned is handed back to it in
     * the finally block, followed by one change event, whether the read succeeds or fails.
     */
    public boolean loadChangeList(Component parent, String updatedPath)
    {
        ChangelistFileReader reader = new ChangelistFileReader();

        boolean isEnableEvents = changelist.getMetaMatrix().setEnableEvents(false);

        try
        {
            // The busy cursor is set inside the try, so the finally block clears it on every exit.
            BusyCursor.set(parent);
            reader.readInto(changelist, updatedPath);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, "<html>There was an error loading the change list:<br>"+e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
        finally
        {
            changelist.getMetaMatrix().setEnableEvents(isEnableEvents);
            changelist.getMetaMatrix().fireChangeEvent();

            BusyCursor.clear(parent);
        }
    }

    /**
     * Same event and cursor handling as loadChangeList, reading a thesaurus through
     * ThesaurusToChangeListFileReader with the given configuration, which may be null.
     */
    public boolean loadThesaurusAsChangeList(Component parent, String updatedPath, AbstractThesaurusFileReader.ThesaurusFileConfiguration thesaurusConfig)
    {
        boolean isEnableEvents = changelist.getMetaMatrix().setEnableEvents(false);

        try
        {
            BusyCursor.set(parent);
            new ThesaurusToChangeListFileReader(thesaurusConfig).readInto(changelist, updatedPath);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, "<html>There was an error loading the thesaurus:<br>"+e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
        finally
        {
            changelist.getMetaMatrix().setEnableEvents(isEnableEvents);
            changelist.getMetaMatrix().fireChangeEvent();

            BusyCursor.clear(parent);
        }
    }

    /**
     * Same event and cursor handling as loadChangeList, reading a delete list file through
     * DeleteListToChangeListFileReader.
     */
    public boolean loadThesaurusAsDeleteList(Component parent, String updatedPath)
    {

        boolean isEnableEvents = changelist.getMetaMatrix().setEnableEvents(false);

        try
        {
            BusyCursor.set(parent);
            new DeleteListToChangeListFileReader().readInto(changelist, updatedPath);
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, "<html>There was an error loading the delete list:<br>"+e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
        finally
        {
            changelist.getMetaMatrix().setEnableEvents(isEnableEvents);
            changelist.getMetaMatrix().fireChangeEvent();
            
            BusyCursor.clear(parent);
        }

    }

    /**
     * Save targets offered to callers; each carries the chooser title and the file format whose
     * filter and extension promptSave applies. All four default to TSV.
     */
    public enum SaveType
    {
        SAVE_AS_CHANGELIST("Save As Change List", TSV),

        SAVE_AS_THESAURUS("Save As Thesaurus", TSV),
        SAVE_AGENT_CHANGES_AS_THESAURUS("Save Agent Changes As Thesaurus", TSV),

        SAVE_AS_DELETE_LIST("Save As Delete List", TSV);

        public final String dialogTitle;
        public final OraFileFormat defaultFileFormat;

        SaveType(String dialogTitle, OraFileFormat defaultFileFormat)
        {
            this.dialogTitle = dialogTitle;
            this.defaultFileFormat = defaultFileFormat;
        }
    }

    /**
     * Load sources, each with its chooser title and the file format whose filter promptLoad
     * applies; all three use TSV.
     */
    public enum LoadType
    {
        LOAD_FROM_CHANGELIST("Load change list file", TSV),
        LOAD_FROM_THESAURUS("Load thesaurus file as change list", TSV),
        LOAD_FROM_DELETE_LIST("Load a delete list", TSV);

        public final String dialogTitle;
        public final OraFileFormat defaultFileFormat;

        LoadType(String dialogTitle, OraFileFormat defaultFileFormat)
        {
            this.dialogTitle = dialogTitle;
            this.defaultFileFormat = defaultFileFormat;
        }
    }

    /**
     * Shows a save chooser filtered to the format and forces the format's extension onto the
     * chosen name, returning null when the chooser is not approved. If the file exists, the three
     * custom buttons come back as indexes: Append File (0) keeps the path so the save methods read
     * the old file in, Overwrite File (1, equal to NO_OPTION) deletes the file and returns null if
     * that fails, and Cancel Save (2, equal to CANCEL_OPTION) returns null.
     */
    private String promptSave(Component parent, String title, OraFileFormat oraFileFormat, PreferencesModel preferences)
    {

        String updatedPath = null;
        CasosFileChooser fileChooser = new CasosFileChooser(preferences);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(oraFileFormat.getFileFilter());
        int returnVal = fileChooser.showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            String chosenPath = fileChooser.getSelectedFile().getAbsolutePath();
            updatedPath = FileUtils.getPathReplaceExtension(chosenPath, oraFileFormat.getExtension());
            File updatedFile = new File(updatedPath);
            if( updatedFile.exists() )
            {
                int whatToDoAboutExistingFile = promptFileExistsAppend(parent, updatedPath);
                // Closing the dialog returns CLOSED_OPTION, which is handled like Cancel.
                if( JOptionPane.CANCEL_OPTION == whatToDoAboutExistingFile || JOptionPane.CLOSED_OPTION == whatToDoAboutExistingFile )
                {
                    updatedPath = null;
                }
                else if( JOptionPane.NO_OPTION == whatToDoAboutExistingFile )
                {
                    boolean isDeleteSuccessful = updatedFile.delete();
                    if( !isDeleteSuccessful )
                    {
                        updatedPath = null;
                    }
                }
            }
        }

        return updatedPath;
    }

    /**
     * Shows an open chooser with the format's filter and returns the selected absolute path as
     * chosen, or null if not approved; unlike promptSave it does not rewrite the extension.
     */
    private String promptLoad(Component parent, String title, OraFileFormat oraFileFormat, PreferencesModel preferences)
    {
        String updatedPath = null;
        CasosFileChooser fileChooser = new CasosFileChooser(preferences);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(oraFileFormat.getFileFilter());
        int returnVal = fileChooser.showOpenDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            updatedPath = fileChooser.getSelectedFile().getAbsolutePath();
        }

        return updatedPath;
    }


    /**
     * Asks what to do with an existing file. Given an options array, showOptionDialog returns the
     * index of the pressed button, or CLOSED_OPTION if the dialog is closed, which promptSave
     * compares against the YES, NO and CANCEL constants.
     */
    private int promptFileExistsAppend(Component parent, String filepath)
    {
        String message = "<html>"+filepath+"<br><br>Select a save option.";
        return JOptionPane.showOptionDialog(parent, message, "File Exists",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
                new String[]{"Append File", "Overwrite File", "Cancel Save"} ,"default");
    }
    
    /**
     * Removes the given nodes and edges from the change list. Any element that is not an OrgNode
     * is cast to Edge, so other element kinds throw ClassCastException. After an edge is removed,
     * its source node is checked and dropped too if it is left as a no-operation.
     */
    public void removeElements(Collection<MetaMatrixElement> elements)
    {
        for (MetaMatrixElement element : elements)
        {
        	if (element instanceof OrgNode)
        		changelist.removeNode((OrgNode)element);
        	else
        	{
        		Edge cle = ((Edge)element);
        		changelist.removeEdge(cle);
        		// Remove the source node if it is left as a no-operation:
        		OrgNode sourceNode = cle.getSourceNode();
        		if (ChangelistUtils.isNoOperation(sourceNode))
        			changelist.removeNode(sourceNode);
        	}
        }
    }
    
}
