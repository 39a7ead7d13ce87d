package edu.cmu.casos.parser;

import java.io.File;
import java.io.FilenameFilter;

/**
 * OnlyText is a look for filed that end with the extension ".txt"
 *Use for confirming the directory is a top level of a directory of email messages
 */
                                                                  
 class OnlyText implements FilenameFilter
 {
    public boolean accept(File dir,String name)
    { 
      // The match is case-sensitive, so ".TXT" is rejected; dir is not examined.
      if (name.endsWith(".txt"))
         return(true);
      else
         return(false);
    }
 }
