/*
 * Installs a runtime engine only when its si.jar is not found. installSelf calls
 * runtimeIsOnFileSystem and, if the jar is missing, installRuntime writes setup.jar from the file
 * action's resources into the common temporary directory and runs it with "-jar". It uses the
 * user-selected VM or else the installer's JRE. Checked failures from that step are added to the
 * returned status instead of being thrown. zipTo hands build packaging to a designer class found
 * by reflection, and the only serialized property is a placeholder string.
 */
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.context.FileActionContext;
import com.zerog.ia.installer.util.ClassInfoManager;
import com.zerog.ia.installer.util.Preferences;
import com.zerog.ia.installer.util.magicfolders.MagicFolder;
import com.zerog.resources.ZGBuildOutputStream;
import com.zerog.util.TemporaryDirectory;
import com.zerog.util.ZGUtil;

import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import unnamed.Flexeraadv;
import unnamed.Flexeraak4;
import unnamed.Flexeraaky;
import unnamed.Flexeraakz;
import unnamed.Flexeraauq;

public class SCMRuntimeEngineInstallAction extends FileAction {


    public static final String TAG = "Install Solution Installation Runtime Engine";
    public static final String INSTALL_TAG = "Install Solution Installation Runtime Engine";

    public static final String DESCRIPTION =
        "Install Solution Installation Runtime Engine";
    /**
     * installRuntime returns at once, doing nothing, while this is false.
     */
    private boolean enabled = true;

    static {
        ClassInfoManager.aa(
            SCMRuntimeEngineInstallAction.class,
            DESCRIPTION,
            "com/zerog/ia/designer/images/actions/" + "RegisterNTService.png");
    }

    public String getVisualNameSelf() {
        if (Beans.isDesignTime()) {
            return TAG;
        } else {
            return INSTALL_TAG;
        }
    }
    
    /**
    * Returns the script-serializable properties tracked by this action.
    */
    public static String [] getSerializableProperties() {
        // One placeholder name, backed by the get/set pair for dummyWhileNoProperties.
        String[] d = {"dummyWhileNoProperties"};
        return d;
    }
    
    /**
     * Checks whether the runtime's si.jar is already present under ibm/common/acu/lib.
     */
    public boolean runtimeIsOnFileSystem() {
        // On Linux the base is replaced, so the file checked is /usr/ibm/common/acu/lib/si.jar;
        // elsewhere it is ibm/common/acu/lib/si.jar under the magic folder's path.
        String base = MagicFolder.get(159).getPath();
        /* on Linux the runtime is looked up under /usr */
        if(ZGUtil.UNIX_LINUX) {
            System.err.println("setting detection dir to slash var");
           base = "/usr";
        }

	File ibmDir = new File(base, "ibm");
	File commonDir = new File(ibmDir, "common");
	File acuDir = new File(commonDir, "acu");
	File libDir = new File(acuDir, "lib");
	File siJar = new File(libDir, "si.jar");

	return siJar.exists();
    }

    public void installRuntime(FileActionContext fac) throws IOException, Flexeraak4 {
      if(!enabled) {
        return;
      }

      // The setup.jar resource stream is copied to setup.jar in the shared temporary directory
      // before it can be run.
      InputStream fileActionIS = fac.getFileActionResource("setup.jar").getInputStream();
      File tempSetupJar = new File(TemporaryDirectory.getCommonInstance().getAbsolutePath(), "setup.jar");
      Flexeraaky fileToInstall = Flexeraakz.aa().ab(tempSetupJar.getAbsolutePath());
      fileToInstall.ad(false);
      fileToInstall.ac(fileActionIS);

      File vmFile = null;
      // With no user-selected VM, the executable is built as <JRE install folder>/<JRE directory
      // name>/bin/java. Example: folder /opt/app and name jre give /opt/app/jre/bin/java.
      if(getInstaller().getVMSelectedByUser()== null) {

        String carryVMInToDirectory = MagicFolder.get(getInstaller().getJREInstallDirectory()).toString();
        String subDirName = (getInstaller().getJREDirectoryName());
        File jreSubDirFile = new File(carryVMInToDirectory, subDirName);
        File binDirInJRE = new File(jreSubDirFile, "bin");
        String javaExecutable = "java";
        vmFile = new File(binDirInJRE, javaExecutable);
      } else {
        String userVMPath = getInstaller().getVMSelectedByUser();
        System.err.println("path out of vm" + userVMPath);
        vmFile = new File(userVMPath);
      }
      Flexeraauq external = null;
      // The chosen VM runs the temporary jar with "-jar", and its captured standard error and
      // output are printed afterwards.
      external = new Flexeraauq(vmFile.getAbsolutePath(),new String[] {"-jar", fileToInstall.af()});
      System.err.println("jarCommand: " + vmFile.getAbsolutePath() + " " + (("-jar") + fileToInstall.af()));
      external.ai(true);
      external.ah(true);
      external.run();
      System.err.println("standard err: " + external.ak());
      System.err.println("standard out: " + external.aj());
    }

    /**
     * Delegates build-time zipping of this action to the designer's ZipToUtility.
     */
    public void zipTo(ZGBuildOutputStream output, Hashtable examinedHashtable) {
        // The designer class is looked up by name at run time; any failure is printed and reported
        // with the visual name rather than thrown.
        try {
            Class zipClass =
                Class.forName("com.zerog.ia.designer.build.ZipToUtility");
            final java.lang.reflect.Method zipMethod =
                zipClass.getMethod(
                    "scmRuntimeEngineInstallZipTo",
                    new Class[] {
                        Installer.class,
                        ZGBuildOutputStream.class,
                        Hashtable.class });
            zipMethod.invoke(
                null,
                new Object[] { getInstaller(), output, examinedHashtable });
        } catch (Throwable t) {
            t.printStackTrace();
            Flexeraadv.aa().av(
                getVisualNameSelf(),
                null,
                null,
                "Zipping of a FileAction has failed: " + t.getMessage());
        }
    }
    
    public void setDummyWhileNoProperties(String word)
    {
      dummyWhileNoProperties = word;
    }
    
    public String getDummyWhileNoProperties()
    {
      return dummyWhileNoProperties;
    }

    /**
     * These allow the action to be placed before or after the install.
     */
    public static boolean canBePreAction() {
        return true;
    }
    public static boolean canBePostAction() {
        return true;
    }

    public IAStatus installSelf() {
        IAStatus status = new IAStatus(this, 95);

            try {
	        // Nothing is installed when si.jar already exists. Only Flexeraak4 and IOException are
	        // caught, so unchecked exceptions propagate to the caller.
	        if(!runtimeIsOnFileSystem()) {
		  System.err.println("SCMRuntimeEngineActionInstall: will install runtime");
		  installRuntime(getFileActionContext());

		}

            } catch(Flexeraak4 ex) {
                status.appendStatus(ex);
            } catch (IOException ex) {
                status.appendStatus(ex);
            }
        return status;
    }

    private String dummyWhileNoProperties;
    
    /**
     * The action is offered only when Preferences.isSIOn() is true.
     */
    public static boolean canBeDisplayed() 
    {
        return Preferences.isSIOn();
    }
}
