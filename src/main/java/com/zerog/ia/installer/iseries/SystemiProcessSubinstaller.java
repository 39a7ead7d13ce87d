/*
 * Installs merge modules on an IBM i host. Off the host, each payload and its installer tree are
 * uploaded to the IFS and run remotely; on the host itself, ae runs the payload.
 * installSubinstaller starts a progress socket server and, if enabled, a progress dialog. It then
 * collects merge module files, either from an install-time path or by extracting the bundled
 * resource into a uniquely named zip. For each module it calls setupRemotePaths to fill the static
 * remote temp path and classpath, then calls installMergeModule. The remote branch of ad writes a
 * properties file, copies files to the IFS, starts a monitor thread, execs Java through the static
 * RemoteJavaCallService and fetches an output file back. The uninstall methods parse a data string
 * that the first space splits into a class name and a payload.
 */
package com.zerog.ia.installer.iseries;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;
import com.zerog.ia.api.pub.UninstallerAccess;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.IAStatusLog;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.InstallerMetaData;
import com.zerog.ia.installer.InstallerMetaDataCache;
import com.zerog.ia.installer.LifeCycleManager;
import com.zerog.ia.installer.ResourceUser;
import com.zerog.ia.installer.actions.InstallFile;
import com.zerog.ia.installer.actions.Subinstaller;
import com.zerog.ia.installer.actions.Subuninstaller;
import com.zerog.ia.installer.context.FileActionResource;
import com.zerog.ia.installer.events.iseries.SystemiMMProgressListener;
import com.zerog.ia.installer.iseries.service.i5OSService;
import com.zerog.ia.installer.iseries.service.i5OSServiceFactory;
import com.zerog.ia.installer.iseries.service.i5OSServiceImpl;
import com.zerog.ia.installer.iseries.util.RemoteJavaCallService;
import com.zerog.ia.installer.iseries.util.SystemiMMProgressServer;
import com.zerog.ia.installer.iseries.util.i5OSObjectCoord;
import com.zerog.ia.installer.uninstall.UninstallService;
import com.zerog.ia.installer.util.ClassInfoManager;
import com.zerog.ia.installer.util.DependenciesPropertyData;
import com.zerog.ia.installer.util.PleaseWaitPanelUser;
import com.zerog.ia.installer.util.SubInstallerVariableAtom;
import com.zerog.ia.installer.util.VariableFacade;
import com.zerog.ia.installer.util.VariableManager;
import com.zerog.resources.ZGExternalMediaLoader;
import com.zerog.ui.gui.SystemiSubinstallerProgressDialog;
import com.zerog.util.IAResourceBundle;
import com.zerog.util.TemporaryDirectory;
import com.zerog.util.ZGUtil;
import com.zerog.util.zip.ZipCreator;

import java.awt.Frame;
import java.beans.Beans;
import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import unnamed.Flexeraajd;
import unnamed.Flexeraaky;
import unnamed.Flexeraakz;
import unnamed.Flexeraal5;
import unnamed.Flexeraapl;
import unnamed.Flexeraaqt;
import unnamed.Flexeraau5;
import unnamed.Flexeraaui;
import unnamed.Flexeraauv;

/**
*
* SystemiProcessSubinstaller  - This class creates a subinstaller for the iSeries
* to handle the remote install of a Merge Module.
*/
public class SystemiProcessSubinstaller extends Subinstaller implements ResourceUser, PleaseWaitPanelUser, UninstallService,
SystemiMMProgressListener, OS400Action {

   // *************************************************************************
   // Fields
   // *************************************************************************

   public transient i5OSService i5;

   /**
    * The visual name that represents this action to the designer user.
    */
   public static final String DESCRIPTION = IAResourceBundle.getValue("Designer.Customizer.ASystemiProcessSubinstaller.visualName");

   /**
    * The zip file in the installer temp directory that receives the merge module resource
    */
   public File zipFile = null;

   /**
    * The path of the merge module
    */
   public String resourcePathDefault = "";

   /**
    * The name of the merge module
    */
   public String resourceNameDefault = "";

   /**
    * A boolean indicating if the subinstaller is executing a merge module that
    * already lives on the iSeries
    */
   private boolean remoteMMInstall = false;

   /**
    * A file containing the path the merge module located on the iSeries
    */
   private File installTimeMMFile = null;

   /**
    * The default max int value for the connection pool
    */
    public static  final int DEFAULT_I5_CONNECTION_POOL_MAX_SIZE = 10;

   /**
    * The default initialize value for the connection pool
    */
    public static  final int DEFAULT_I5_CONNECTION_POOL_INIT_SIZE = 2;

    private boolean installFlag = false;

    /**
    * The remote iSeries classpath used as part of the java exec
    */
    private static String classPath = "";

    /**
    * The remote iSeries temporary directory used as part of the java exec
    */
    private static String remoteTempPath = "";

    /**
    * The remote iSeries uninstall client classname used as part of the java exec
    */
    private static String uninstallClientClassName;

    /**
    * The remote iSeries uninstall data used as part of the java exec
    */
    private static String uninstallData;

    /**
    * The remote iSeries Job name used for the java exec
    */
    private static String jobName = "";

    /**
    * A socket server that listens for status messages from the iSeries merge module install
    */
    private SystemiMMProgressServer progressServer;

    /**
    * The service used to run the merge module on the host
    */
    private static RemoteJavaCallService javaCallService;


    /**
     * Recreated next to javaCallService on each installSubinstaller call and stored statically, so
     * it is shared by all instances.
     */
    private static RemoteJavaCallService javaCallServiceAux;

   /**
    * A boolean indicating if the please wait panel should be shown
    */
    private boolean showPleaseWaitPanel = true;

     /**
    * A boolean indicating if the progress dialog should be shown
    */
    private boolean showProgressDialog = true;

    /**
    * A reference to the VariableManager singleton
    */
    public final VariableManager variableManager = VariableManager.getInstance();

    /**
    * The instance variable key for the output build path.
    */
    final public String buildPathKey = "OS400_BUILD_PATH";

    /**
     * A file containing the output variable values from the remote install
     */
    private File variableManagerFile = null;

    // *************************************************************************
    // Class Initialization
    // *************************************************************************

    /**
     * Register the visual name of this action to the designer.
     */
    static {
        ClassInfoManager.aa(
            SystemiProcessSubinstaller.class,
            DESCRIPTION,
            "com/zerog/ia/designer/images/actions/SystemiProcessSubinstaller.png");
        // These static paths stay empty until setupRemotePaths and setJobName fill them, so static
        // readers such as startMonitorThread and currentClassPath see empty strings before that.
        classPath = "";
        remoteTempPath = "";
        jobName = "";

    }

    // *************************************************************************
    // Constructors
    // *************************************************************************
    /**
     * Construct a new instance.
     */
    public SystemiProcessSubinstaller() {
        super();
        // With this set, writeInstallProperties passes the resolved $OS400_INSTALL_DIR$ to the
        // merge module as USER_INSTALL_DIR.
        setInheritsParentInstallDir(true);
    }

   /**
    * returns the i5OSService, creating it on first use
    * <br>
    * @return i5OSService
    * @throws InstantiationException
    * @throws IllegalAccessException
    * @throws ClassNotFoundException
    */
    private i5OSService getI5Service() throws InstantiationException, IllegalAccessException, ClassNotFoundException{
        // Lazy creation. retrieveOutputFile, copyToIFS, setupRemotePaths and the IAClasses rename
        // read the field i5 directly, so each of them depends on this method having run at least
        // once before.
        if(i5 == null) {
            i5 = i5OSServiceFactory.newInstance();
        }
        return i5;
    }

    public void pauseSubInstaller(){
      // Acts on the static service built by the latest installSubinstaller call; before any such
      // call the field is null.
      javaCallService.setWait(true);

    }
    public void resumeSubInstaller(){
        javaCallService.setWait(false);
    }

    public void cancelSubInstaller(){
        //only the currently running merge module is stopped
        System.out.println("in cancelSubInstaller");
        javaCallService.stop();
        System.out.println("in cancelSubInstaller: should be stopping now");
    }
    private String getVisualNameDesigner() {
        // An empty resource name shows the inherited NONE_YET placeholder after the description,
        // for example "<description>: <NONE_YET>".
        return DESCRIPTION + ": " +
            (((getResourceName().equals(""))? Subinstaller.NONE_YET : getResourceName()));
    }

    public String getVisualNameSelf() {
        // Beans.isDesignTime selects the designer label, which always includes the description, or
        // the runtime label, which shows only the resource name when one is set.
        return Beans.isDesignTime() ? getVisualNameDesigner() : getVisualNameRuntime();
    }

    public String getResourceName() {
        // The superclass value wins; the local default is used only when the superclass returns
        // null.
        String resourceName = super.getResourceName();
        if(resourceName == null) {
            return resourceNameDefault;
        }
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        // The same value is kept locally and in the superclass, so getResourceName returns it
        // through either path.
        this.resourceNameDefault = resourceName;
        super.setResourceName(this.resourceNameDefault);
    }

    public boolean shouldShowProgressDialog() {
        // Both conditions must hold: the flag must be set, and al() must return 1 or 2. Any other
        // value suppresses the dialog, the wait cursor calls and the per-module increments in
        // installSubinstaller.
        return showProgressDialog &&
            (Flexeraaqt.al() == 2 ||
            Flexeraaqt.al() == 1);
    }

    /**
    * A method invocation that acts as a lauch point to the SystemiProcess Subinstaller install.
    * @return IAStatus returns a status indicator.
    */
    public IAStatus installSelf() {
        // When as is false the superclass install runs and none of the remote logic below is used.
        if (!as){
            return super.installSelf();
        }
        System.out.println("INSTALLSELF SYSTEM I REMOTE SUBINSTALLER");
        Flexeraapl.ai().am(!((InstallPiece) this).af.getNotUpdateGlobalRegistry());
        IAStatus status = new IAStatus(this, 95);
        try
        {
            status = installSubinstaller();
        }
        catch (Throwable t)
        {
            // Any Throwable, including Errors, becomes a status with code 97. The progress server
            // is disconnected because installSubinstaller may have left its listener socket open.
            status = new IAStatus(this, t.toString(), 97);
            t.printStackTrace();
            progressServer.disconnect();
        }

        return status;
    }

    public IAStatus installSubinstaller() throws Exception {
        IAStatus status = new IAStatus(this, 95);
        File[] mms = null;
        SystemiSubinstallerProgressDialog progressDialog = null;
        // A fresh server and fresh call services are made on each run. The services are static, so
        // pause, resume, cancel and the launch code all act on the ones created here.
        progressServer = new SystemiMMProgressServer();
        javaCallService = new RemoteJavaCallService();
         javaCallServiceAux = new RemoteJavaCallService();
         // A BindException from starting the server is ignored, so the install goes on without
         // ZG_MERGE_PROGRESS_PORT being set; the variable receives getPath as a string, not a port
         // number.
         try {
             progressServer.setPath(InstallPiece.aa.substitute("$INSTALLER_TEMP_DIR$"));
             progressServer.startProgressServer();
             VariableFacade.getInstance().setVariable("ZG_MERGE_PROGRESS_PORT", String.valueOf(progressServer.getPath()));
         }
         catch (BindException e1) {

         }
        //register this action as a progress listener before the progress dialog
        progressServer.addProgressListener(this);
        // This instance was added as a listener first, so it receives progress before the dialog
        // does.
        if(shouldShowProgressDialog())
        {
            String action = IAResourceBundle.getValue("Indeterminate.iSeriesMM") + " ";
            String blankName = "                                                ";
            String subinstallerName = InstallPiece.aa.substitute("$PRODUCT_NAME$");
            progressDialog =
                new SystemiSubinstallerProgressDialog(
                    (Frame) AAMgr.getInstance().getAAFrame(),
                    InstallPiece.aa.substitute(subinstallerName),
                    blankName,
                    this);
            progressServer.addProgressListener(progressDialog);
            progressDialog.setProgressText(action);
            progressDialog.show();

            // The dialog is shown before any module is processed, so it must later be hidden and
            // disposed at the end of the method.
            AAMgr.getInstance().showWaitCursor(true);
        }

        String installerTemp = InstallPiece.aa.substitute("$INSTALLER_TEMP_DIR$");
        // uniqueName probes SubInstaller1.zip, SubInstaller2.zip and so on. If only
        // SubInstaller1.zip exists it returns "SubInstaller2", and ".zip" is appended here to give
        // SubInstaller2.zip.
        zipFile =
            new File(
                installerTemp,
                uniqueName(installerTemp, "SubInstaller", ".zip") + ".zip");
        /**
         * if install-time resource selection is enabled,
         * gather the merge modules from the install-time path
        */
        if(as)
        {
            // With install-time selection, a local directory yields all its .iam.zip files. An
            // existing local file, or a path that does not exist locally, is taken as one module
            // and sets remoteMMInstall.
            String installTimeSubInstallerPath = this.getInstallTimeSubInstallerPath();
            Flexeraauv.ag(" getInstallTimeSubInstallerPath " + installTimeSubInstallerPath);
            if(installTimeSubInstallerPath != null && !installTimeSubInstallerPath.trim().equals(""))
            {
                    File mmRoot = new File(installTimeSubInstallerPath);

                    //if installTimeSubInstallerPath doesn't exist, it is assumed to be the full
                    //path to the Merge Module on the iSeries
                    if(mmRoot.exists())
                    {
                        if (mmRoot.isDirectory())
                        {

                                String[] files = mmRoot.list();

                                //possibleMM collects the files in the target directory
                                //that look like merge modules
                                Vector possibleMM = new Vector();

                                //keep only files ending in .iam.zip
                                int numFiles = files.length;
                                for (int i = 0; i < numFiles; i++)
                                {
                                    // The suffix match is case-sensitive, so a name ending in
                                    // ".IAM.ZIP" is not collected.
                                    if (files[i].endsWith(".iam.zip"))
                                        possibleMM.addElement(new File(installTimeSubInstallerPath, files[i]));
                                }

                                int mmCount = possibleMM.size();
                                //check to see if there are still some files after the filter
                                if (mmCount > 0)
                                {
                                    // copyInto fills the array in directory-listing order, which
                                    // is also the install order used by the loop below.
                                    mms = new File[mmCount];
                                    possibleMM.copyInto(mms);
                                }
                                else
                                    status.appendStatus("No Merge Modules found at location " + installTimeSubInstallerPath, 98);
                        }
                        else
                        {
                            //it was a file;  the path is passed on unchanged as the merge module to install
                            remoteMMInstall = true;
                            Flexeraauv.ag(" getInstallTimeSubInstallerPath remoteMMInstall1 " + remoteMMInstall);
                            mms = new File[1];
                            mms[0] = new File(installTimeSubInstallerPath);
                            status.appendStatus("No Merge Modules found at location " + installTimeSubInstallerPath, 98);

                        }
                    }
                    else
                    {
                        //not found locally;  the path is passed on unchanged as the merge module on the iSeries
                        remoteMMInstall = true;
                         Flexeraauv.ag(" getInstallTimeSubInstallerPath remoteMMInstall2 " + remoteMMInstall);
                        mms = new File[1];
                        mms[0] = new File(installTimeSubInstallerPath);
                        status.appendStatus("No Merge Modules found at location " + installTimeSubInstallerPath, 98);

                    }
            }
                //no path specified;  nothing to install here.
            else
            {
                status.appendStatus("No path specified for install-time Merge Modules", 98);

            }
       }
       else
       {
            // Without install-time selection, only the bundled resource named by getResourceName
            // is installed.
            if(this.getResourceName() != null && !this.getResourceName().trim().equals(""))
            {
                // extractResource writes into zipFile and returns that same File, or null if it
                // throws, so mms[0] and zipFile normally name one file.
                mms = new File[1];
                //PURE note zipfile path is the output of extractResource
                mms[0] = extractResource(zipFile);
                //remember the path of the extracted resource
                a1 = mms[0].getAbsolutePath();


            }

            //no path specified;  nothing to install here.
            else
            {
                status.appendStatus("No Merge Modules were specified", 98);

            }

       }
        try
        {
            // A failed prerequisite check throws before any module runs. The catch below then
            // records the message with code 97.
            validatePoolPrerequisites();
            int noMMs = 0;
            if(mms != null)
                noMMs = mms.length;

            // The try wraps the whole loop, so an exception from one module skips every later
            // module.
            for (int i = 0; i < noMMs; i++)
            {
                status.appendStatus("Installing: "+mms[i].getName(), 94);
                // I want to keep the progress dialog in sync as best as possible.
                if(shouldShowProgressDialog())
                {
                    // Each module adds 7 to the dialog; for example, three modules add 21.
                    progressDialog.incrementValue(7);
                }
                // the remote paths are set up again for every merge module

                this.setupRemotePaths(mms[i],zipFile);
                Flexeraauv.ag("SystemiProcessSubinstaller setIATMPdir = " + getRemoteTempPath());

                // A local module is passed as itself. For a module already on the host,
                // installTimeMMFile keeps its host path so the launch can locate the properties
                // file beside it, while zipFile is passed as the payload.
                if(this.remoteMMInstall ==false){
                    this.installMergeModule(mms[i]);
                }else{
                    //need install-time resource zip staged on the iSeries
                    this.installTimeMMFile = mms[i];

                    this.installMergeModule(zipFile);
                }
            }
        }
        catch (Exception e)
        {
            status.appendStatus(e.getMessage(), 97);
        }

        if (shouldShowProgressDialog())
        {
            AAMgr.getInstance().showWaitCursor(true);
            if(progressDialog != null){
            //wait until the progress dialog is completely visible in case we called it from a separate thread
            do{
                try{Thread.sleep(100);}catch(Exception e){}
            }while(!progressDialog.isVisible());

            progressDialog.setVisible(false);
            progressDialog.dispose();
            }
        }

        return status;

    }

    public void validatePoolPrerequisites() throws Exception{
        // The connection-pool check runs only off the host; when ZGUtil.UNIX_OS400 is true nothing
        // is checked.
        if(!ZGUtil.UNIX_OS400) {
            i5OSObjectCoord coord = new i5OSObjectCoord();
            coord.validatePoolPrerequisites();

        }
    }

    /**
     * Copies in 1 KB chunks; FileOutputStream truncates an existing destination file first.
     */
    public void copyFile(File in, File out)throws Exception{
        FileInputStream fis  = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[1024];
        int i = 0;
        while((i=fis.read(buf))!=-1) {
          fos.write(buf, 0, i);
        }
        fis.close();
        fos.close();
      }

    /**
     * The archive entry path is built from the resource path and name. A zero size or a null
     * stream writes nothing but still returns zipFile. A message is logged only for the case of a
     * positive size with a null stream.
     */
    private File extractResource(File zipFile){
        //extract the merge module resource into the given file

        String entryName =
            ZGUtil.makeZipArchivePath(getResourcePath(), getResourceName());
        Flexeraauv.ag("entryName = "  + entryName);


        InputStream inputStream = null;
        FileActionResource sourceResource = null;


       ZGExternalMediaLoader externalMediaLoader = ZGExternalMediaLoader.aa();
        try
        {
            sourceResource = externalMediaLoader.ae(entryName);
            long totalBytesRead = sourceResource.getSize();
            inputStream      = sourceResource.getInputStream();
            if(totalBytesRead == 0 || inputStream == null)
            {
                if(totalBytesRead > 0)
                {
                    Flexeraauv.ag("Source file for installation was missing");
                }
            }
            else
            {
                Flexeraakz afsf = Flexeraakz.aa();
                Flexeraaky outputAbstractFile = afsf.ab(zipFile.getAbsolutePath());
                // The stream is written into the abstract file opened at zipFile's absolute path,
                // with the resource size passed along.
                InstallFile.installFile(inputStream, outputAbstractFile, this, totalBytesRead);
                System.out.println("*************************************** outputAbstractFile = " + outputAbstractFile.af());


            }
            return zipFile;
        }
        catch(Exception e)
        {
             e.printStackTrace();
             return null;
        }

    }

        public boolean hasInstallPermissions()
    {
        // Uses the same check as canBeDisplayed.
        return Flexeraajd.ae(Flexeraajd.bj);
    }

    public String getResourcePath() {
        String resourcePath = super.getResourcePath();
        if(resourcePath == null) {
            return resourcePathDefault;
        }
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePathDefault = resourcePath;
        super.setResourcePath(this.resourcePathDefault);
    }

    private String getVisualNameRuntime() {
        return getResourceName().equals("") ? DESCRIPTION : getResourceName();
    }

    public static boolean canBeDisplayed()
    {
        return Flexeraajd.ae(Flexeraajd.bj);
    }

    /**
     * Adds jt400Small.jar from resources/ibm/OS400 and pcml.zip from resources/ibm/os400/res as
     * dependencies to the built installer.
     */
    public void zipCustomCodeSelf(ZipCreator zipFile) {
        Vector dependencies = new Vector(16);
        System.out.println("*********************launchSubinstaller : zipCustomCodeSelf ");
        dependencies.add(new DependenciesPropertyData("jt400Small.jar", ZGUtil.getResourceDirectory() + File.separator + "ibm" + File.separator + "OS400"));
        dependencies.add(new DependenciesPropertyData("pcml.zip", ZGUtil.getResourceDirectory() + File.separator + "ibm" + File.separator + "os400" + File.separator + "res"));
        Flexeraal5.ac(zipFile, this, dependencies);
    }

    public boolean getShowPleaseWaitPanel() {
        return showPleaseWaitPanel;
    }

    public void setShowPleaseWaitPanel(boolean b) {
        this.showPleaseWaitPanel = b;
    }

    public void ad(File payload) {
        // Read once here and passed on; launchPureJavaSubinstOni5OS uses it to pick between the
        // payload path and this class's jar path.
        boolean isPureJava = ZGUtil.getRunningPure();
        // Off the host, the payload is uploaded and run remotely, then its outputs are fetched
        // back. On the host itself, ae runs it. ap and aq run in both cases unless the remote run
        // fails.
        if(!ZGUtil.UNIX_OS400) {

            try {
                System.out.println("running non iSeries Native: ");
                launchPureJavaSubinstOni5OS(payload,isPureJava);
                // Must follow the launch, because the output file it fetches is written by the
                // remote run.
                retrieveOutputFile();
            }catch(Exception e){
                System.out.println(e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }else {
            System.out.println("running non iSeries Native: ");
            ae(payload);
        }
        ap();
        aq();
    }

    private void retrieveOutputFile() throws Exception{
       // af is the local subinstaller.output file set in writeInstallProperties. The same name was
       // sent remotely under the remote temp path, so the host copy is found there and moved to
       // af's local path only if it exists.
       IFSFile outputDataFromIFS = new IFSFile(i5.geti5(),getRemoteTempPath()+"/"+af.getName());
       if ( outputDataFromIFS.exists() ){
            moveIFSToClientFile(getI5Service(),outputDataFromIFS,af.getPath());
        }
    }


    /**
     * The counter starts at 1 and rises past every existing base+n+extension. The return value
     * lacks the extension, so callers append it.
     */
    private String uniqueName (String parent, String base, String extension) {
        int unique = 1;
        File test = new File(parent, base+unique+extension);
        while (test.exists()) {
            unique++;
            test = new File(parent, base+unique+extension);
        }
        return base+unique;
    }


    /**
     * Write the contents of the variable manager out to the properties file. The
     * variable manager needs to be push on the life cycle manager so the variables
     * will have the correct context.
     */
    private void writeVariablesToProperties(InstallerMetaData metaData,Properties props) {
        System.out.println("*********************writeVariablesToProperties : props "+props.toString());
        // The push gives the variable manager the right installer context while writing. The
        // finally block pops even if the write throws, so the lifecycle stack stays balanced.
        LifeCycleManager.pushInstaller(metaData);
        try {
            VariableManager vManager = metaData.getVariableManager();
            vManager.writeToProperties(props);
        }
        finally {
            LifeCycleManager.popInstaller();
        }
    }

    /**
    * walks the directory tree below the given file; nothing is deleted
    * @param file the directory to walk, recursively
    */
    public static void recursiveDelete(File file){

        if( file.isDirectory() ){
            File [] subfiles = file.listFiles();
            for(int i = 0; i < subfiles.length; i++){
                recursiveDelete(subfiles[i]);
            }
        }

    }

    /**
     * Starts a thread that runs the install JVM monitor on the host
     */
    public static Thread startMonitorThread() {

        // The static classpath and temp path are read when the thread runs, not when it is
        // created, so they reflect the latest setupRemotePaths call at that moment.
        Thread t = new Thread(){
            public void run() {
                String currentClassPath = currentClassPath();
                String currentTmpDir = currentRemoteTempPath();
                String cmd[] = new String[1];

                try {
                    i5OSObjectCoord coord = new i5OSObjectCoord();
                    // The pool is created with at most 10 connections and 2 initially, and only if
                    // it is not ready yet.
                    if(!coord.isConnectionPoolReady())
                        coord.setupPool(DEFAULT_I5_CONNECTION_POOL_MAX_SIZE,DEFAULT_I5_CONNECTION_POOL_INIT_SIZE);

                    AS400 as400 = coord.i5OSCoordPoolGet(true);
                    // With job QIAI1, temp /t/I1.tmp and classpath cp, this builds RUNJVA
                    // CLASS('...MonitorInstallJVMHandler') PARM(QIAI1 '/t/I1.tmp' 'cp')
                    // CLASSPATH('cp'). The job name is the only unquoted parameter.
                    cmd[0] = "RUNJVA CLASS('com.zerog.ia.installer.iseries.util.MonitorInstallJVMHandler') PARM(" + getJobName() + " '" + currentTmpDir +"' '"+ currentClassPath +"') CLASSPATH('"+currentClassPath+"')";
                    CommandCall cll = new CommandCall(as400);
                    cll.run(cmd[0]);
                    // The connection goes back to the pool after the command returns; the return
                    // uses a new coordinator instance.
                    new i5OSObjectCoord().i5OSCoordPoolReturn(as400);

                }catch(Exception e){
                    Flexeraauv.aj("Error on inStream.readLine()");
                    e.printStackTrace();
                }
           }
        };
        t.start();
        return t;
    }

    private void launchPureJavaSubinstOni5OS(File pureJarFile, boolean isPureJava){
        // The jar or class directory that holds this class, as resolved by getResourceHome.
        File pureJarFileFromDisk = new File(getResourceHome(this.getClass()));
        Flexeraauv.ag("launchPureJavaSubinstOni5OS :  jarFile " + pureJarFileFromDisk);

        String jarFile = pureJarFileFromDisk.getAbsolutePath();
        String installerPath = null;

        // In pure mode the payload is the installer file; otherwise this class's jar is used. In
        // either case its parent directory is the tree uploaded below.
        if(isPureJava)
            installerPath = pureJarFile.getAbsolutePath();
        else
            installerPath = jarFile;

        File parentLocalFile = new File(installerPath);
        String parent = parentLocalFile.getParent();
        File extractedRes = new File(parent);


        try{
            String fileOfProperties = null;
            String homeDir = getRemoteTempPath();
            // The properties file is named after the installer in pure mode, for example
            // Setup.properties, and is install.properties otherwise.
            if(isPureJava)
                fileOfProperties = this.getInstaller().getInstallerInfoData().getInstallerName() +".properties";
            else
                fileOfProperties = "install.properties";
            File propFile = new File(parent,fileOfProperties);
            Flexeraauv.ag("launchPureJavaSubinstOni5OS :  propFile " + propFile);
            String ifsPath = getRemoteTempPath();
            // Takes the text between the last "/" and the last "." of the remote temp path. For
            // example, /x/I1234.tmp gives job QIAI1234. The path must have a "." after its final
            // "/".
            this.setJobName("QIA"+ifsPath.substring(ifsPath.lastIndexOf("/")+1,ifsPath.lastIndexOf(".")));
            Flexeraauv.ag("launchPureJavaSubinstOni5OS :  ifsPath " + ifsPath);

            // The upload and the properties write happen only when the remote directory is
            // missing. A later module that maps to the same directory reuses the files already
            // there.
            boolean ifsPathExists = getI5Service().testIFSPathExists(ifsPath);
            if(!ifsPathExists){
                // Writing the properties into parent before copyToIFS(extractedRes, ...) makes the
                // file part of the uploaded tree.
                writeInstallProperties( parent,  homeDir,  fileOfProperties);
                getI5Service().createIFSFile(ifsPath);
                copyToIFS(extractedRes,homeDir);
                // Outside pure mode the uploaded IAClasses.zip is renamed to <installer name>.jar,
                // which is the name setupRemotePaths puts on the classpath.
                if ( ZGUtil.getRunningPure() )
                    copyToIFS(new File(jarFile),homeDir);
                else{
                    /*
                     * Need to rename IAClasses since it has an outer zip and an inner IAClasses.zip
                     */
                    IFSFile pureInstaller = new IFSFile(i5.geti5(),homeDir+"/IAClasses.zip");
                    IFSFile pureFinalRenamedInstaller = new IFSFile(i5.geti5(),homeDir+"/"+this.getInstaller().getInstallerInfoData().getInstallerName()+".jar");
                    pureInstaller.renameTo(pureFinalRenamedInstaller);
                }
                // The extracted merge module zip goes to the same remote directory as the
                // installer files.
                copyToIFS(zipFile,homeDir);

                }

                //wait up to 30 seconds for the class file location to show up on the host
                int i = 300;
                IFSFile waitFile = new IFSFile(getI5Service().geti5(),getRemoteTempPath()+"/"+pureJarFileFromDisk.getName());

                // The loop ends when the file appears or the counter reaches zero after 300 × 100
                // ms. A timeout does not fail, so the launch goes ahead either way.
                do{
                    i--;
                    Thread.sleep(100);
                    Flexeraauv.ag("launchPureJavaSubinstOni5OS :  waiting on a friend "+jobName);
                }while(!waitFile.exists() && i > 0);

                // Started after setJobName, so the RUNJVA command carries this job's name.
                startMonitorThread();

             String classPath = this.getClassPath();
             Flexeraauv.ad("classpath is :"+classPath);
             Flexeraauv.ad("propFile.getAbsolutePath :"+ propFile.getAbsolutePath());

                // For a module already on the host, the properties file is read from that module's
                // parent directory and -NORELAUNCH is not passed. Otherwise the file comes from
                // homeDir. Both use the same QIA job name as above.
                if(remoteMMInstall){
                    javaCallService.setParametersAndExec(new String[]{"-classpath",classPath,"install","-i","silent","-f",this.installTimeMMFile.getParent()+"/"+fileOfProperties},extractedRes.getAbsolutePath(), homeDir, "QIA"+ifsPath.substring(ifsPath.lastIndexOf("/")+1,ifsPath.lastIndexOf(".")));
                    javaCallService.setCaptureOutputEnabled(true);
                    javaCallService.run();
                }
                else{
                    javaCallService.setParametersAndExec(new String[]{"-classpath",classPath,"install","-NORELAUNCH","-i","silent","-f",homeDir+"/"+fileOfProperties},extractedRes.getAbsolutePath(), homeDir, "QIA"+ifsPath.substring(ifsPath.lastIndexOf("/")+1,ifsPath.lastIndexOf(".")));
                    javaCallService.setCaptureOutputEnabled(true);
                    javaCallService.run();

                }
                // run returns before this disconnect, so the progress server keeps listening for
                // the whole remote install.
                progressServer.disconnect();



        }
        catch (Exception e){
            Flexeraauv.aj(e.getLocalizedMessage());
            // Disconnects before rethrowing, so the listener is closed on failure as well.
            if (progressServer != null)
                progressServer.disconnect();
            throw new RuntimeException(e);
        }


    }


    private void writeInstallProperties(String parent, String homeDir, String fileOfProperties) {
         System.out.println("Subinstaller variable dir: " + homeDir);
        Properties properties = System.getProperties();
        // Both variables are split on single spaces and paired by index. For example, "SRC1 SRC2"
        // and "LIB1 LIB2" give os400.libname.SRC1=LIB1 and os400.libname.SRC2=LIB2. The library
        // list needs at least as many entries as the source list.
        String[] tmpResolvedLibraries = (
                InstallPiece.aa.substitute("$ResolvedLibrary$")).split(" ");

                String [] tmpResolvedLibraryPaths = (
                InstallPiece.aa.substitute("$ResolvedSrcLibrary$")).split(
                " ");

                Properties props = new Properties();

                // Without cached metadata, no variables and no variableManager output filename are
                // written.
                InstallerMetaData metaData = InstallerMetaDataCache.INSTANCE.get(this);
                if (metaData != null) {
                    writeVariablesToProperties(metaData,props);
                    try {
                        // A local temp path is recorded so the variable output can be found after
                        // the run.
                        variableManagerFile = new File(TemporaryDirectory.getCommonInstance(), "variableManager.output");
                        // remember where we asked it to put the output, so we can read it when we are done.
                         props.put("__subinstaller.variableManager.filename", variableManagerFile.getAbsolutePath());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                //force subinstaller to operate in silent mode
                props.put("INSTALLER_UI", "SILENT");
                props.put("MERGE_MODULE", "true");

                //map each resolved source library to its resolved library
                for (int i = 0; i < tmpResolvedLibraryPaths.length; i++) {
                    props.put("os400.libname." + tmpResolvedLibraryPaths[i], tmpResolvedLibraries[i]);
                }
                System.err.println("********SystemiProcessSubinstaller is outputting variables************" + ZGUtil.getResourceDirectory().getAbsolutePath());

                  Flexeraauv.ag(props.toString());
	    	   // fix up special variables ZG_SUPER_INSTALLER_RESOURCE_DIR ZG_SUPER_INSTALLER_INSTALLERZIPFILE_DIR
	    	   String zg_super_installer_resource_dir_value = Flexeraaqt.ar().getProperty("ZG_SUPER_INSTALLER_RESOURCE_DIR", homeDir + "/" + "InstallerData");
	    	   String zg_super_installer_installerzipfile_dir_value =  Flexeraaqt.ar().getProperty("ZG_SUPER_INSTALLER_INSTALLERZIPFILE_DIR", homeDir + "/" + "install.jar");
	    	   props.put("ZG_SUPER_INSTALLER_RESOURCE_DIR",zg_super_installer_resource_dir_value);
	    	   props.put("ZG_SUPER_INSTALLER_INSTALLERZIPFILE_DIR",zg_super_installer_installerzipfile_dir_value);
	    	   
	    	   // skip the merge module's POST and PRE actions unless they are enabled
	    	   if ( ! ax )
	    		   props.put( "subinstaller.no_post_install", "true" );
	    	   if ( ! aw )
	    		   props.put( "subinstaller.no_pre_install", "true" );
               // give the subinstaller a place to send progress data
	    	   props.put( "ZG_MERGE_PROGRESS_PORT", homeDir + "/" );
                // Every installer variable whose name starts with lax.nl.env is passed through,
                // already resolved.
                for ( Enumeration entries=InstallPiece.aa.names(); entries.hasMoreElements(); )
                {
                    String entryName = (String) entries.nextElement();
                    if (entryName.startsWith("lax.nl.env"))
                    {
                        props.put(entryName, (String) InstallPiece.aa.substitute("$"+entryName+"$") );
                    }
                }
                //iterate through the list of variables the user has specified. If they are input parameters, make sure the
                //the value is passed on to subinstaller using the variable name as the key.
            	Enumeration vars = av.elements();
            	Vector outputs = new Vector();
            	while ( vars.hasMoreElements() )
            	{
            		SubInstallerVariableAtom var = (SubInstallerVariableAtom) vars.nextElement();
                    // only phase 1 variables are passed on
                    if ( var.getPhase() != 1 )
                        continue;
            		String varName = VariableManager.stripDELIM(var.getName());
            		// Type 0 values are resolved and passed under the stripped name; type 1 names
            		// are collected as outputs; other types are ignored.
            		if ( 0 == var.getType() ){
            			// input variable
            			Flexeraauv.ag("Input parameter " + varName + " = " + var.getValue());
            			props.put(varName,VariableManager.getInstance().substitute(var.getValue()));
            		}else if ( 1 == var.getType() ){
            			// output variable -- just collect them.
            			outputs.addElement(varName);
            		}
            	}
            	try {
	            	// The output list is sent as Vector.toString, for example "[A, B]". The
	            	// filename points into the remote temp path, while af stays local for
	            	// retrieveOutputFile.
	            	if ( outputs.size() > 0 ){
	            		Flexeraauv.ah("SubInstaller OUTPUT Variables: " + outputs.toString());
	            		af = new File(TemporaryDirectory.getCommonInstance(), "subinstaller.output");
	             		props.put("__subinstaller.output.filename", getRemoteTempPath()+"/"+af.getName());
	             		props.put("__subinstaller.output.variables", outputs.toString());
	            	}
            	}catch(IOException ioe) {
            		ioe.printStackTrace();
            	}

                if (getInheritsParentInstallDir()) {
                    VariableFacade vf = VariableFacade.getInstance();
                    props.put("USER_INSTALL_DIR", vf.substitute("$OS400_INSTALL_DIR$"));
                }
                try {
                    // props.store writes the file in Properties format under the given header. A
                    // file left by an earlier run is overwritten.
                    File f = new File(parent,fileOfProperties);

                    if (!f.exists())
                        f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(new File(parent,fileOfProperties));
                    try {
                        props.store(fos, "Install Merge Module Properties/Variables File");
                    } finally {
                        fos.close();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }

    }


    private void moveFileToHost(i5OSService i5, File payload, String payLoadLocation)throws FileNotFoundException, IOException, Exception{

        // The parameter i5 shadows the field; the connection comes from the passed service, while
        // the move runs through getI5Service.
        getI5Service().moveModule2Host(i5.geti5(),payload,payLoadLocation,true);
    }
    private void moveIFSToClientFile(i5OSService i5M6, IFSFile payload, String payLoadLocation)throws FileNotFoundException, IOException, Exception{

        getI5Service().moveIFS2Client(i5M6.geti5(),payload,payLoadLocation,true);
    }

    //recursive method to create the correct IFS structure, maintaining the structure of the subinstaller build path
    private void copyToIFS(File sourcePath, String ifsParent) {

        // Directories recurse into a same-named IFS subdirectory, and files land in the current
        // IFS directory, so local a/b.txt becomes ifsParent/a/b.txt. mkdir creates only one
        // missing level. An exception is logged and ends the current call, which skips the rest of
        // that directory.
        try {

            if (sourcePath.exists()){
               IFSFile subInstallerParentFile = new IFSFile(i5.geti5(),ifsParent);
               if (!subInstallerParentFile.exists() )
                    subInstallerParentFile.mkdir();
                if (sourcePath.isDirectory()){
                    File [] ls = sourcePath.listFiles();
                    for (int i=0; i<ls.length; i++){
                            if (ls[i].isDirectory()){
                                copyToIFS(ls[i],ifsParent+"/"+ls[i].getName());
                            }else
                                copyToIFS(ls[i],ifsParent);
                    }
                }else{
                    IFSFile f = new IFSFile(i5.geti5(),ifsParent+ "/" + sourcePath.getName());
                    // A file that already exists on the IFS is not replaced, so files from an
                    // earlier run stay in place.
                    if (!f.exists() )
                       moveFileToHost(getI5Service(),sourcePath.getAbsoluteFile(),ifsParent+ "/" + sourcePath.getName());
                }

            }
        } catch (Exception e2) {
            Flexeraauv.aj(e2.getLocalizedMessage()+" Problem accessing file for FTP Put");
        }
    }
    /**
     * Returns null on every path; results are reported only through IAStatusLog.
     */
    public String[] uninstall(String data) {
        Flexeraauv.ag(" in uninstall +++++++++++++++++++++ setupUninstallEnvironment(data) +++++++++++++++++++");
        // Runs before the data check. The class-name parse needs a space in data, or substring
        // throws.
        this.setupUninstallEnvironment(data);
        IAStatus status = new IAStatus(this, 95);
        if(data.regionMatches(0, "IFS_DELETE_REQUIRED", 0, "IFS_DELETE_REQUIRED".length()))
        {
            //nothing is done here for an IFS delete request

        }
        else
        {

            if (data != null)
             Flexeraauv.ag(" uninstall  :  data " + data);
           // Cuts at the last space. For example, "a.B /p 7" gives the single path "a.B /p".
           String [] iFSPathsToDelete = this.generateDeleteFromUninstallData(data);
            if (iFSPathsToDelete==null){
                status.appendStatus(97);
                IAStatusLog.getInstance().addStatus(status);
                return null;

            }else{
           Subuninstaller loadedByLauunchAction = new Subuninstaller();
           try {
               // The status is replaced by the Subuninstaller's result, dropping the initial code
               // 95.
               status = loadedByLauunchAction.installSelf();
               i5OSService i5 = new i5OSServiceImpl();
               for (int i=0;i<iFSPathsToDelete.length;i++){
               }
        } catch (Exception e1) {
           status.appendStatus(97);
            System.out.println(e1.getLocalizedMessage());

        }
     }

       }
        IAStatusLog.getInstance().addStatus(status);
    return null;

    }

    public String[] generateDeleteFromUninstallData(String inUninstallData){
        System.out.println("*********************generateDeleteFromUninstallData ");
        System.out.println("*********************generateDeleteFromUninstallData : data " + inUninstallData);
        String [] str = null;
        // The input must contain a space; everything from the last space onward is dropped.
        inUninstallData = inUninstallData.substring(0, inUninstallData.lastIndexOf(" "));

        str = new String [] {inUninstallData};
        return str;
    }

    public int getUninstallSequenceNum() {
        System.out.println("*********************getUninstallSequenceNum ");
        // A fixed sequence number is returned for every call.
        return 1630;
    }

    public String getUninstallDisplayName(String arg0) {
        System.out.println("*********************getUninstallDisplayName ");
        System.out.println("*********************getUninstallDisplayName : data " + arg0);
        return null;
    }

    public long getEstimatedTimeToUninstall(String arg0) {
        System.out.println("*********************getEstimatedTimeToUninstall ");
        System.out.println("*********************getEstimatedTimeToUninstall : data " + arg0);
        return 0;
    }

    public int getUninstallSortType() {
        return 0;
    }

    public Flexeraau5 createSortComparisonObject() {
        return null;
    }

    public String getUninstallFilePath(String arg0) {
        System.out.println("*********************getUninstallFilePath ");
        System.out.println("*********************getUninstallFilePath : data " + arg0);
        return null;
    }

    public String[] uninstallNew(String arg0) {
        System.out.println("*********************uninstallNew ");
        System.out.println("*********************uninstallNew : s " + arg0);
        // Only the static uninstall fields are set; nothing else is run, and an empty array is
        // returned.
        setupUninstallEnvironment(arg0);
        return new String[0];
    }

    public static void setupUninstallEnvironment(String data) {
            System.out.println("*********************setupUninstallEnvironment ");
            System.out.println("*********************setupUninstallEnvironment : s " + data);

            // Both parses split on the first space: "a.B one two" gives the class name "a.B" and
            // the data "one two". The results are static and are read by UninstallerAccessCAImpl
            // through currentUninstallData.
            uninstallClientClassName = parseUninstallClientClassName(data);
        uninstallData = parseUninstallData(data);

        }

    public static String parseUninstallClientClassName(String data) {

        System.out.println("*********************parseUninstallClientClassName ");
        System.out.println("*********************parseUninstallClientClassName : s " + data);
        return data.substring(0, data.indexOf(' '));

    }
    public static String parseUninstallData(String data) {

        System.out.println("*********************parseUninstallClientClassName ");
        System.out.println("*********************parseUninstallClientClassName : s " + data);
        return data.substring(data.indexOf(' ') + 1);
    }

    /**
     * Returns the static value set by the last setupRemotePaths call, shared across instances.
     */
    public String getClassPath() {
        return classPath;
    }

    public void setupRemotePaths(File partialPath, File localSirFile)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException {

       File parent = null;
       String installTimeSubInstallerPath = null;



        // A local install uses the module's own path; a module already on the host uses the local
        // zip's path, so the remote directory is named after the installer temp directory.
        if(!remoteMMInstall){
            installTimeSubInstallerPath = partialPath.getAbsolutePath();

        }
        else{
                installTimeSubInstallerPath = localSirFile.getAbsolutePath();
        }
        String iatDir;
        iatDir= zipFile.getParent();
        // The text from the last backslash of the temp directory to the end of its first "tmp"
        // replaces the first "Merge_Modules" in the path. For C:\t\I1.tmp, that text is \I1.tmp.
        // The directory must be a backslash path that contains "tmp".
        if(super.as && remoteMMInstall == false){
        Flexeraauv.ag("SystemiProcessSubinstaller setIATMPdir replaceMMPath = " + iatDir);
          //point the merge module path at the current IATMP directory
          iatDir = iatDir.substring(iatDir.lastIndexOf("\\"),iatDir.indexOf("tmp")+3);
          at = installTimeSubInstallerPath.replaceFirst("Merge_Modules",iatDir);
          Flexeraauv.ag("setIATMPdir " + "installTimeSubInstallerPath = " + at);
          installTimeSubInstallerPath = at;
        }
        String i5ppkPath = installTimeSubInstallerPath;
        parent = new File(i5ppkPath).getParentFile();
        // The remote directory is the IA temp path plus the last backslash segment of the local
        // parent. For example, C:\t\I1.tmp gives <IATempPath>/I1.tmp. With no backslash,
        // lastIndexOf returns -1 and the whole parent path is used.
        i5ppkPath = parent.getPath();
        //Remote temp path
        i5ppkPath= getI5Service().getIATempPath() + "/" + i5ppkPath.substring(i5ppkPath.lastIndexOf("\\") + 1);
        // getI5Service on the previous line has already set the field i5 that is read here.
        progressServer.setRemotePath(i5,i5ppkPath);
         remoteTempPath = i5ppkPath;
        Flexeraauv.ag(" setIATMPdir remoteMMInstall1 " + remoteMMInstall);

        // The first matching branch wins and the entries are joined with ":". With temp /r/I1.tmp
        // and installer Setup, a module already on the host gets
        // /r/I1.tmp/Setup.jar:/r/I1.tmp/InstallerData/Disk1/Resource1.zip.
        if(super.as && remoteMMInstall == false)
        {
         classPath = this.remoteTempPath +"/"+ partialPath.getName()+":"+remoteTempPath+"/"+ this.getInstaller().getInstallerInfoData().getInstallerName()+".jar";

        }else if(remoteMMInstall == true){
         classPath = this.remoteTempPath +"/"+ this.getInstaller().getInstallerInfoData().getInstallerName()+".jar:"
           +this.remoteTempPath+"/InstallerData/Disk1/Resource1.zip";

        }else if(ZGUtil.UNIX_OS400){
           classPath = this.remoteTempPath +"/"+ this.getInstaller().getInstallerInfoData().getInstallerName()+".jar:"
           + this.remoteTempPath +"/"+partialPath.getName()+":"
           +this.remoteTempPath+"/InstallerData/Disk1/Resource1.zip:"
           +this.remoteTempPath+"/";

        }
        else if ( ZGUtil.getRunningPure() ){
         classPath = this.remoteTempPath +"/"+ partialPath.getName()+":"+remoteTempPath+"/"+ this.getInstaller().getInstallerInfoData().getInstallerName()+".jar" +
          ":"+this.remoteTempPath+"/InstallerData/Disk1/Resource1.zip";

        }
        else{
           classPath = this.remoteTempPath +"/"+ partialPath.getName()+":" +this.remoteTempPath +"/"+ this.getInstaller().getInstallerInfoData().getInstallerName()+".jar"+":"+this.remoteTempPath+":"+this.remoteTempPath+"/Execute.zip:" +this.remoteTempPath+"/Disk1/InstData/Resource1.zip";
        }
        Flexeraauv.ag("In SystemiPSI : setIATMPdir " + classPath + " i5ppkPath  " + remoteTempPath + " iaTMPdir");

    }

    public void setJobName(String jobName) {
        // The instance setter writes a static field, so every instance and startMonitorThread see
        // the last job name set.
        this.jobName = jobName;
    }

    public static String getJobName() {
        return jobName;
    }

    /**
     * For a jar URL, the file part "file:/C:/x/i.jar!/..." becomes "C:/x/i.jar". For a file URL,
     * "/C:/x/cls/<class path>.class" becomes "C:/x/cls/". Any other protocol returns an empty
     * string. URL decoding first turns escapes such as %20 into characters.
     */
    public static String getResourceHome(Class c){
        String classPath = c.getName().replace('.', '/');
        String classFile = "/" + classPath + ".class";
        URL url = c.getResource(classFile);
        String protocol = url.getProtocol();

        String file = url.getFile();
        try {
            // File is percent encoded; decode it as UTF-8.
            file = URLDecoder.decode(url.getFile(), "UTF-8");
        }catch (UnsupportedEncodingException uee) {
            // Log it and keep the undecoded file name.
            Flexeraauv.au("SystemiProcessSubinstaller:getResourceHome",uee);
        }
        String resourceHome = "";

        if (protocol.equalsIgnoreCase("jar")){
            int start = "file:/".length();
            int end = file.indexOf("!");
            resourceHome = file.substring(start, end);
        }
        else if (protocol.equalsIgnoreCase("file")){
            int start = 0;
            if (file.startsWith("/"))
                start++;
            int end = file.indexOf(classFile);
            resourceHome = file.substring(start, end);
        }
        return resourceHome;
    }

    public static String currentClassPath() {
        return classPath;
    }

    public static String currentRemoteTempPath(){
        return remoteTempPath;
    }

    public static String currentUninstallData(){
        return uninstallData;
    }

    /**
     * Builds the log input lazily from the static uninstall data on the first getLogInput call.
     * Later calls return the same object even if setupUninstallEnvironment has since changed the
     * data.
     */
    static class UninstallerAccessCAImpl implements UninstallerAccess {
        public Flexeraaui logInput;

        public UninstallerAccessCAImpl() {
        }

        public DataInput getLogInput() {
            System.out.println("*********************UninstallerAccessCAImpl ");
        if (logInput == null)
            logInput =  new Flexeraaui(currentUninstallData());
            return logInput;
        }
    }
}
