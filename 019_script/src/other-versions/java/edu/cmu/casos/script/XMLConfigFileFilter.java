package edu.cmu.casos.script;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//  XMLConfigFileFilter
//
//  This class is the filter for XML Config Files. 
public class XMLConfigFileFilter extends FileFilter {
    /** String describing options. */
    private static final String description = 
                                  new String("XML Config File");
        
    /**
     * Directories are always accepted so the chooser can navigate into them. Files match when the
     * path ends with any entry of SCRIPT_FILE_TYPES, compared case-sensitively.
     */
    public boolean accept(File file) {
        // Accept if is a directory or a script config file.
        if (file.isDirectory()) {
            return true;
        }
        for (int counter = 0; counter < 
             GlobalEventManager.SCRIPT_FILE_TYPES.length; counter++) {
            if (file.getPath().endsWith(
                GlobalEventManager.SCRIPT_FILE_TYPES[counter])) {
                return true;
            }
        }
         
        return false;
    }
          
    public String getDescription() {
        return this.description;
    }
}
