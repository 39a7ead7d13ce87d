/*
 * Reads the machine's total physical memory and stores 10% and 90% of it as JVM heap-size strings
 * such as "819m" in $MIN_MEMORY$ and $MAX_MEMORY$, which WriteMemoryParams reads. Uninstall does
 * nothing.
 */
package edu.cmu.casos.installer;

import com.sun.management.OperatingSystemMXBean;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.lang.management.ManagementFactory;

public class MemoryAssay extends CustomCodeAction {
  
  public void install(InstallerProxy ip) throws InstallException
  {
    // The cast to the com.sun.management subtype is needed for getTotalPhysicalMemorySize, which
    // the standard interface lacks.
    final OperatingSystemMXBean osmx = (OperatingSystemMXBean) ManagementFactory
        .getOperatingSystemMXBean();
    long memorySize = osmx.getTotalPhysicalMemorySize();
 
    // need to catch small memory (under 1MB) for byte suffix
    
    char memoryChar;
    long memoryMod;

    // if less than 1MB of memory...
    if (memorySize < Math.pow(2, 20)) {
        memoryChar = 'k';
        memoryMod = (long) Math.floor((memorySize / Math.pow(2, 10)));
    } else {
        memoryChar = 'm';
        memoryMod = (long) Math.floor((memorySize / Math.pow(2, 20)));
    }
 
    // Both bounds are floored whole units, so 8192 gives 819 and 7372.
    long minMemory = (long) Math.floor(memoryMod * 0.1);  // 10% of total memory
    long maxMemory = (long) Math.floor(memoryMod * 0.9);  // 90% of total memory
 
    String minMemoryString = String.format("%d%s", minMemory, memoryChar);
    String maxMemoryString = String.format("%d%s", maxMemory, memoryChar);
    
    ip.setVariable("$MIN_MEMORY$", minMemoryString);
    ip.setVariable("$MAX_MEMORY$", maxMemoryString);
  }
  
  public void uninstall(UninstallerProxy up) throws InstallException {
  }
  public String getInstallStatusMessage() {
    return "Computing memory requirements";
  }
  public String getUninstallStatusMessage() {
    return "My Action";
  }
}
