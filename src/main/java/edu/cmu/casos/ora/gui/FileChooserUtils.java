/*
 * Sets up a file chooser that offers only the table file formats. It then turns the chosen file
 * into an absolute path that always ends in an extension, taken from the name itself, then from
 * the active filter's format, then from a fallback supplied by the caller.
 */
package edu.cmu.casos.ora.gui;

import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.FileUtils;

import java.io.File;

import javax.swing.JFileChooser;

public class FileChooserUtils {

  public static void configureTableFile(JFileChooser fileChooser) {
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.resetChoosableFileFilters();

    // With the accept-all filter off, the active filter is always one of the table formats added
    // below, which lets getFilenameWithExtension map it back to a format.
    fileChooser.setAcceptAllFileFilterUsed(false);
    for (OraFileFormat format : OraFileFormat.getTableFormats()) {
      fileChooser.addChoosableFileFilter(format.getFileFilter());
    }
  }

  public static String getFilenameWithExtension(JFileChooser fileChooser, OraFileFormat fallbackFormat) {
    File file = fileChooser.getSelectedFile();
    if (file == null) {
      // An empty string, not null, is how the caller learns that nothing was selected.
      return "";
    }
    String filename = file.getAbsolutePath();
    String extension = FileUtils.getExtension(filename, false);
    if (extension.isEmpty()) {
      OraFileFormat format = OraFileFormat.getFormat(fileChooser.getFileFilter());
      if (format != null) {
        extension = format.getExtension();
      }
    }
    if (extension.isEmpty()) {
      extension = fallbackFormat.getExtension();
    }
    // Example: "/tmp/net" with an active filter whose format has extension ext becomes
    // "/tmp/net.ext"; a name that already has an extension is rebuilt with that same extension.
    filename = FileUtils.getPathNoExtension(filename) + "." + extension;
    return filename;
  }

}
