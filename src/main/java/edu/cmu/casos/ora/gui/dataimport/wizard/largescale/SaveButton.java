/*
 * Abstract grid-view button that asks for an output directory and writes meta-networks for the
 * given keys into it. When isCombineItems is true it writes one combined meta-network for the
 * whole list. Otherwise it writes one file per key, in list order. Each path is the chosen
 * directory, a separator, the input file name passed through FileUtils.getFilenameNoExtension, and
 * the suffix the subclass returns from getFilename. Subclasses supply both the suffixes and the
 * meta-network builders.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.FileUtils;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import java.io.File;
import java.util.List;

/**
 * Prompts the user for an output directory and writes the meta-networks created for the selected
 * items into it.
 */
public abstract class SaveButton extends KeySetGridViewButton {
    public SaveButton(LargeScaleGuiController controller, KeySetGridView<Integer> view, String label) {
        super(controller, view, label);
    }

    /**
     * Returns null unless the user approves a directory; processItems then returns without writing
     * anything.
     */
    protected File promptOutputDirectory() {
        CasosFileChooser fileChooser = new CasosFileChooser(getController().getPreferencesModel());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Any result but APPROVE_OPTION, including cancel or error, aborts the save.
        if (JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(this)) return null;
        return fileChooser.getSelectedFile();
    }

    public void processItems(List<Integer> ks) {
        File outputDir = promptOutputDirectory();
        if (outputDir == null) return;
        // The prefix is built once and shared by every file written in this call, so subclass
        // suffixes alone must keep the file names distinct.
        final String outputPrefix = outputDir.getAbsolutePath() + File.separator +
                FileUtils.getFilenameNoExtension(getController().getFileInfo().filename);

        MetaMatrix mm;
        try {
            // The busy cursor is set inside the try block, so the finally block clears it on
            // success, on failure and after an error dialog.
            BusyCursor.set(this);
            if (isCombineItems()) {
                mm = createMetaMatrix(ks);
                mm.writeToFile(new File(outputPrefix + getFilename(ks)));
            } else {
                // The first exception stops the loop: files already written stay on disk and the
                // remaining keys are skipped.
                for (Integer k : ks) {
                    mm = createMetaMatrix(k);
                    mm.writeToFile(new File(outputPrefix + getFilename(k)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A single dialog reports the first failure's message, whichever branch produced it.
            JOptionPane.showMessageDialog(this, "The meta-networks could not all be saved: " + e.getMessage(),
                    "Save Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            BusyCursor.clear(this);
        }
    }

    protected abstract String getFilename(final Integer k);

    protected abstract String getFilename(final List<Integer> ks);

    protected abstract MetaMatrix createMetaMatrix(Integer k);

    protected abstract MetaMatrix createMetaMatrix(List<Integer> ks);
}
