/*
 * Adds -Xms and -Xmx heap options, built from $MIN_MEMORY$ and $MAX_MEMORY$ set by MemoryAssay, to
 * the JVMOptions array of the macOS app bundle's Info.plist under the install directory. The whole
 * file is read into memory and the two lines are inserted once. The result is written to a
 * temporary file, which is then renamed onto the original path. Read or write failures abort the
 * install with FatalInstallException; uninstall does nothing.
 */
package edu.cmu.casos.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class WriteMemoryParams extends CustomCodeAction {
  public void install(InstallerProxy ip) throws InstallException {
    String minMemory = ip.substitute("$MIN_MEMORY$");
    String maxMemory = ip.substitute("$MAX_MEMORY$");
        
    String userDirectory = ip.substitute("$USER_INSTALL_DIR$");
    String productName = ip.substitute("$PRODUCT_NAME$");

    List<String> plistInLines = new ArrayList<String>();
    File tempOutFile = null;

    // Resolves to <install dir>/<product name>.app/Contents/Info.plist.
    File plistOriginal = new File(userDirectory, productName + ".app" + File.separator
        + "Contents" + File.separator + "Info.plist");
    
    try {
      FileReader ploReader = new FileReader(plistOriginal);
      BufferedReader ploBuffer = new BufferedReader(ploReader);
      while (ploBuffer.ready()) {
        plistInLines.add(ploBuffer.readLine());
      }
      ploBuffer.close();
    } catch (IOException e) {
      throw new FatalInstallException(e.getMessage());
    }
    
    List<String> plistOutLines = new ArrayList<String>();
    boolean keySection = false;
    boolean memoryWritten = false;
    
    String maxMemLine = String.format("<string>-Xmx%s</string>", maxMemory);
    String minMemLine = String.format("<string>-Xms%s</string>", minMemory);
    
    // insert the heap options just before the end of the JVMOptions array
    for (String plistLine : plistInLines) {
      // Once any line mentions JVMOptions, the flag stays set for the rest of the file.
      if (plistLine.contains("JVMOptions"))
        keySection = true;
      
      // The first </array> after that line is taken as the end of the options array, and the min
      // and max lines go just before it. memoryWritten blocks a second insertion at later arrays.
      // With no JVMOptions line, or no </array> after it, the lines are copied unchanged.
      if (keySection && !memoryWritten)
        if (plistLine.contains("</array>")) {
          plistOutLines.add(minMemLine);
          plistOutLines.add(maxMemLine);
          memoryWritten = true;
        }
      
      plistOutLines.add(plistLine);
    }
    
    try {
      // A null suffix makes createTempFile use ".tmp" in the default temporary directory.
      tempOutFile = File.createTempFile("plist", null);
      FileWriter pltWriter = new FileWriter(tempOutFile);
      BufferedWriter pltBuffer = new BufferedWriter(pltWriter);
      PrintWriter pltPrinter = new PrintWriter(pltBuffer);

      for (String plistOutLine : plistOutLines) {
        pltPrinter.println(plistOutLine);
      }
      // Closing the PrintWriter flushes the buffered lines to disk before the rename.
      pltPrinter.close();
      tempOutFile.renameTo(plistOriginal);
    } catch (IOException e) {
      throw new FatalInstallException(e.getMessage());    
    }
  }
  
  public void uninstall(UninstallerProxy up) throws InstallException {
  }
  public String getInstallStatusMessage() {
    return "Setting JVM Memory Limits";
  }
  public String getUninstallStatusMessage() {
    return "My Action";
  }
}
