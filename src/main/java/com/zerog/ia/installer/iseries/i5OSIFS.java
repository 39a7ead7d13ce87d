/*
 * Installer action that restores an IFS directory onto an i5/OS system from an archived save, then
 * records every restored file and directory on the action. At design time the constructor fetches
 * a build service. At install time it fetches an i5OSService, and both are also created lazily by
 * their getters. installSelf resolves the destination with getDestinationPath and creates it if
 * needed, or notes that it already has entries. It then runs the inherited install and walks the
 * restored tree to register its contents. The destinationPreexisted flag and the tempFile field
 * are shared between installSelf and generateRestoreCommand. The flag is set before the inherited
 * install runs, and only when it is true does generateRestoreCommand add a second restore into the
 * temp file.
 */
package com.zerog.ia.installer.iseries;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.builder.I5BuildService;
import com.zerog.ia.builder.I5BuildServiceFactory;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.iseries.service.i5OSActionServiceImpl;
import com.zerog.ia.installer.iseries.service.i5OSService;
import com.zerog.ia.installer.iseries.service.i5OSServiceFactory;
import com.zerog.ia.installer.util.ClassInfoManager;
import com.zerog.ia.installer.util.VariableFacade;
import com.zerog.resources.ZGBuildOutputStream;
import com.zerog.resources.ZGExternalMediaLoader;
import com.zerog.util.IAResourceBundle;
import com.zerog.util.ZGUtil;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Flexeraajd;
import unnamed.Flexeraak4;
import unnamed.Flexeraak5;
import unnamed.Flexeraak6;
import unnamed.Flexeraaky;
import unnamed.Flexeraava;

public class i5OSIFS extends i5OSActionServiceImpl
{
    /**
     * Build-time service, assigned by the constructor only when Beans.isDesignTime() is true;
     * transient, so it is not serialized with the action.
     */
    public transient I5BuildService iseries;
    /**
     * Runtime service, assigned by the constructor outside design time or lazily by getI5Service;
     * transient like the build service.
     */
    public transient i5OSService i5;
    
    /**
     * Creates the service on the first call and reuses it afterwards; if the factory throws, i5
     * stays null and the next call tries again.
     */
    private i5OSService getI5Service() throws InstantiationException,IllegalAccessException,ClassNotFoundException
    {
        if (i5==null)
        {
            i5 = i5OSServiceFactory.newInstance();
        }
        return i5;
    }
    
    
    /**
     * Resource-bundle text used as the design-time visual name, the log tag prefix, the resource
     * name and the runtime fallback name.
     */
    public static final String DESCRIPTION = IAResourceBundle.getValue("Installer.iseries.i5OSIFS.visualName");
    public static final String TAG = DESCRIPTION + ": ";
    /**
     * Accepted subtree values; the no-arg constructor selects SUBTREE_ALL.
     */
    public static final String SUBTREE_ALL = "*ALL";
    public static final String SUBTREE_DIR = "*DIR";
    public static final String SUBTREE_NONE = "*NONE";
    public static final String SUBTREE_OBJ = "*OBJ";
    public static final String SUBTREE_STG = "*STG";
    public static VariableFacade variableFacade = VariableFacade.getInstance();
    /**
     * Joined with the IFS directory in getArchivedResourceName to name the archived payload.
     */
    public static String ARCHIVED_RESOURCE_PREFIX = "i5OSIFS";
    /**
     * Property names returned by getSerializableProperties, which lists the fields saved with this
     * action.
     */
    public static String IFS_DIR_FIELD = "iFSDirectory";
    public static String SUB_TREE_FIELD = "subtree";
    public static String DESTINATION_FIELD = "destination";
    public static String ADDITIONAL_SAVE_PARMS_FIELD = "additionalSaveParms";
    public static String ADDITIONAL_RESTORE_PARMS_FIELD = "additionalRestoreParms";
    
    private int statusCode = 98;
    /** whether a failed install should be retried once */
    private boolean retried = false;
    private String ifsDirectory;
    private String subtree;
    /**
     * Read once at class load; any value of the system property debug.i5OSIFS turns on the
     * archive-name print in getResourceInputStream.
     */
    private static final boolean debug = System.getProperty("debug.i5OSIFS")!=null;
    /**
     * Kept unresolved; getDestinationPath substitutes the installer variable at the time it is
     * called.
     */
    private String destination = "$OS400_INSTALL_DIR$";
    
    /** Additional parameters for the save command. */
    private String additionalSaveParms;
    
    /** Additional parameters for the restore command. */
    private String additionalRestoreParms;
    
    private String[] objectList;
    
    private boolean enabled = false;
    
    /** This boolean keeps track of whether or not the destination preexisted. */
    private boolean destinationPreexisted = false;
    
    // this var will hold an IFSFile that points to the temporary IFS file
    private IFSFile tempFile = null;
    
    static
    {
        // register this class with its description and icon
        ClassInfoManager.aa(i5OSIFS.class, DESCRIPTION, "com/zerog/ia/designer/images/actions/i5OSIFS.png");
    }
    
    
    
    /**
     * Create a new i5OSIFS
     */
    public i5OSIFS()
    {
        // If fetching either service throws, the trace is printed and construction continues with
        // that field null, since both getters retry lazily; the defaults below are set either way.
        try
        {
            if (Beans.isDesignTime())
            {
                iseries = getI5BuildService();
            }
            else
            {
        	i5 = getI5Service();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        ifsDirectory = "";
        subtree = SUBTREE_ALL;
        additionalSaveParms = "";
        // Appended after variable substitution only to the second restore command, the one that
        // targets the temp file.
        additionalRestoreParms = "SYSTEM(*ALL) ALWOBJDIF(*ALL)";
        return;
    }
    
    
    
    /**
     * Lazily creates the build service, mirroring getI5Service.
     */
    public I5BuildService getI5BuildService() throws InstantiationException,IllegalAccessException,ClassNotFoundException
    {
        if (iseries==null)
        {
            iseries = I5BuildServiceFactory.newInstance();
        }
        return iseries;
    }
    
    
    
    /**
     * Create a new i5OSIFS
     *
     * @param iSeries build service (unused)
     */
    public i5OSIFS(I5BuildService iSeries)
    {
	// No service is fetched, and the fields without a declaration value (ifsDirectory, subtree and
	// both parameter strings) stay null.
	return;
    }
    
    
    
    /**
     * Array of restore command parameters
     * 
     * @return
     *  
     */
    
    public String[] generateRestoreCommand()
    {
        String[] restoreCommand = new String[1];
        // Collects the restore commands in the order they must run; the returned array is built
        // from it.
        Vector emptyVector = new Vector();
        
        try
        {
            // Example: with ifsDirectory "/app" and a resolved destination "/opt/app", the first
            // command is RST DEV('<TEMPFILENAMEIFSFORMAT>') OBJ(('/app' *INCLUDE '/opt/app')
            // ('/QSYS.LIB' *OMIT)).
            String destination = getDestinationPath();
            //________________________________________________
            // ALWAYS do an initial overwriting rest into the dest from the file
            //_________________________________________________
            emptyVector.add("RST DEV('"+i5OSActionServiceImpl.TEMPFILENAMEIFSFORMAT+"') OBJ(('"+ifsDirectory+"' *INCLUDE '"+destination+"') ('/QSYS.LIB' *OMIT))");
            
            // Creates a new temp file on every call and stores it in tempFile, so the getTempFile
            // call below and installSelf's later walk use this same file.
            tempFile = getI5Service().createIFSTempFile();
            //________________________________________________
            // if the destination preexisted, also restore into the temp location
            //_________________________________________________
            if (getDestinationPreexisted())
            {
                // create a new command string with values configured manually
                String NEWrestoreCommand = "RST DEV('"+i5OSActionServiceImpl.TEMPFILENAMEIFSFORMAT+"') OBJ(('"+ifsDirectory+"' *INCLUDE '"+getTempFile().getAbsolutePath()+"') ('/QSYS.LIB' *OMIT))";
                
                // Resolves installer variables in the extra restore parameters and trims them; the
                // local name shadows the field.
                String additionalRestoreParms = variableFacade.substitute( getAdditionalRestoreParms() ).trim();
                
                if(!NEWrestoreCommand.equals("")){
                    NEWrestoreCommand += " "+additionalRestoreParms;
                }
                
                // The second restore puts a copy of the archive contents alone into the temp file
                // path, so installSelf can list only what the archive held even when the
                // destination already had files.
                emptyVector.add(NEWrestoreCommand);
            }
            
            debugMsg(restoreCommand[0]);
            
            // Holds one command when the destination is new and two when it preexisted.
            return (String [] )emptyVector.toArray(new String[0]);
        }
        
        catch (Exception e)
        {
            // Any failure, such as the service factory throwing, makes the method return null
            // instead of a partial array.
            Throwable t = new Throwable(e.getLocalizedMessage());
            IAStatus iaStatus = new IAStatus(this, 97);
            return null;
        }
    }
    
    /**
     * Looks up the archived payload by the name that getArchivedResourceName derives from the IFS
     * directory.
     */
    public InputStream getResourceInputStream() throws IOException{
        String archiveName = getArchivedResourceName();
        if(debug)
          System.out.println(" archiveName : "+archiveName);
        InputStream stream = ZGExternalMediaLoader.aa().ae(archiveName).getInputStream();
        return stream;
    }
    
    /**
     * @return The string type for this resource type
     */
    public String getResourceType()
    {
        return "iseries";
    }
    
    
    /**
     * An empty source directory or an empty destination marks the action invalid.
     */
    public boolean isInInvalidState()
    {
        return getIFSDirectory().equals("") || getDestination().equals("");
    }
    
    
    /**
     * Five names defined here plus the superclass file-size field.
     */
    public static String[] getSerializableProperties()
    {
        return new String[]
        {
            IFS_DIR_FIELD,
            SUB_TREE_FIELD,
            DESTINATION_FIELD,
            ADDITIONAL_SAVE_PARMS_FIELD,
            ADDITIONAL_RESTORE_PARMS_FIELD,
            i5OSActionServiceImpl.FILE_SIZE_FIELD
        };
    }
    
    
    /** Retrieves the name of this resource instance */
    public String getResourceName()
    {
        return DESCRIPTION;
    }
    
    
    /**
     * Registers a progress listener on the node before calling ac. Each event's fraction is
     * event.al() divided by totalSize, so 512 and 2048 give 0.25; a totalSize of zero yields
     * Infinity or NaN in double arithmetic rather than an exception.
     */
    public static Flexeraak5 installFile(InputStream in, Flexeraaky aSUNZipUniNode, final InstallPiece piece, final long totalSize) throws Flexeraak4, IOException
    {
        aSUNZipUniNode.ag(
            new Flexeraak6()
            {
                public void statusChanged(Flexeraak5 event)
                {
                    event.ab((float) ((double) event.al() / (double) totalSize));
                    // With no install piece, the fraction is set on the event but not forwarded.
                    if ( piece != null )
                        piece.processEvent(event);
                }
            }
        );
        
        return aSUNZipUniNode.ac(in);
    }
    
    
    /**
     * @param buildStream Output stream passed from the builderassistant
     * @param variables Build time Variables
     */
    public void executeZipTo(ZGBuildOutputStream buildStream, Hashtable variables) {
    }
    
    /**
     * Example: IFS directory "/home/app" gives "i5OSIFS_home_app".
     */
    public String getArchivedResourceName()
    {
        return i5OSIFS.ARCHIVED_RESOURCE_PREFIX + getIFSDirectory().replaceAll("/","_");
    }
    
    public static boolean canBeDisplayed()
    {
        return Flexeraajd.ae(Flexeraajd.bi);
    }
    
    
    //________________________________________________________________________________________
    // Method Name: getVisualNameSelf()
    // Description: the Name seen by the user in the UDE
    //________________________________________________________________________________________
    public String getVisualNameSelf()
    {
        // Design time shows the source IFS directory; at runtime the resolved destination path is
        // shown.
        return Beans.isDesignTime() ? getDesignVisualName() : getVisualName() ;
    }
    
    
    private String getVisualName(){
        // Falls back to DESCRIPTION when the resolved path is empty; each getDestinationPath call
        // repeats substitution and normalization.
        return getDestinationPath().equals("") ? DESCRIPTION: getDestinationPath();
    }
    
    private String getDesignVisualName()
    {
        // Example: "/app" gives DESCRIPTION + ": /app", and an empty directory gives DESCRIPTION
        // alone.
        return DESCRIPTION+(getIFSDirectory().equals("") ? "" : ": "+getIFSDirectory() );
    }
    
    /**
     * Install permission follows the same check that decides whether the action can be displayed.
     */
    public boolean hasInstallPermissions()
    {
        return canBeDisplayed();
    }
    
    
    public void setInstaller(Installer anInstaller)
    {
        super.setInstaller(anInstaller);
    }
    
    /**
     * @return Succinct description of this resource
     */
    public String getLogDescription()
    {
        // Substitutes the raw destination field through variableFacade, so the logged path skips
        // the normalization done in getDestinationPath.
        return Flexeraava.af(TAG,26)+variableFacade.substitute(this.destination);
    }
    
    
    /** Restores the IFS directory and records the deployed files and directories. */
    public IAStatus installSelf() throws Exception
    {
        // Get a status object in case the restore returns one instead of a status code.
        IAStatus iaStatus = new IAStatus (this, 95);
        
        InstallerProxy installerProxy = null;
        AS400 __system = null;
        IFSFile the_dest = null;
        
        // null out the temp file so that it gets created fresh at install time
        super.setifsTempFile(null);
        debugMsg("in install: i5OSIFS");
        
        try
        {
            // Built from the inherited af field; the inherited install below receives it.
            installerProxy = new InstallerProxy(super.af);
            
            __system = getI5Service().geti5();
            // Points at the normalized destination on the system connection returned by the
            // service.
            the_dest = new IFSFile(__system, getDestinationPath());
            // create the install dir if necessary
            if (!the_dest.exists())
            {
                // Missing directories are created, and destinationPreexisted stays false, so only
                // one restore is generated.
                mkdirs(the_dest);
            }
            else
            {
                // An existing but empty directory counts as new; the flag is set only when it
                // lists at least one entry.
                if (the_dest.list().length>0)
                {
                    this.setDestinationPreexisted(true);
                }
            }
            
            // Runs after the flag is settled, so any generateRestoreCommand call made during it
            // sees the final value; the returned status is merged into the one created above.
            iaStatus.mergeStatus(super.install(installerProxy));
            int fileCount = 0;
            
            // In the preexisting case the temp copy is walked so only the archive's files are
            // recorded, with paths mapped to the destination; the temp file is deleted only after
            // that walk.
            if (this.getDestinationPreexisted())
            {
                // add this install piece back into the resource, but change the location to the actual location it went to.
                addFilesRelocated(getTempFile(), the_dest.toString());
                
                // NOW get rid of the temp file.
                getI5Service().deleteIFSRecursively(getTempFile());
            }
            else
            {
                // A new destination holds only restored content, so it is walked directly and
                // paths are recorded as found.
                addFiles(the_dest);
            }
            
            addDirectoryToResource();
            
            Runtime.getRuntime().gc();
        }
        
        catch (InstallException e)
        {
            // InstallException is logged and rethrown to the caller.
            debugMsg( e.getLocalizedMessage());
            Throwable t = new Throwable(e.getLocalizedMessage());
            if (iaStatus != null)
            {
                iaStatus = new IAStatus (this, e.getLocalizedMessage(), 97);
            }
            throw e;
        }
        catch (Exception e)
        {
            debugMsg( e.getLocalizedMessage());
            // Other exceptions: when retried is true it is cleared first, so installSelf runs at
            // most once more; otherwise the status becomes a localized error with code 97.
            if (retried)
            {
                retried = false;
                installSelf();
            }
            else
            {
                iaStatus = new IAStatus (this, IAResourceBundle.getValue("Installer.iseries.error"), 97);
            }
        }
        return iaStatus;
    }
    
    /**
     * Walks the temp directory and passes its own path and the destination path to the recursive
     * walk as the old and new directories for Flexeraava.ac.
     */
    private void addFilesRelocated(IFSFile the_dir, String destDir) throws IOException
    {
        addFilesRecursive(the_dir, the_dir.toString(), destDir);
    }
    
    /**
     * A null directory pair makes the recursive walk record each path exactly as listed.
     */
    private void addFiles(IFSFile the_dir) throws IOException
    {
        addFilesRecursive(the_dir, null, null);
    }
    
    /**
     * Depth-first walk: a directory is recorded with addDeployedDir before its contents are
     * visited. Each file becomes an i5OSResource with the arguments "i5OSFile" and its path, which
     * is handed to ab. Recursion depth equals the tree depth.
     */
    private void addFilesRecursive(IFSFile the_dir, String oldDir, String newDir) throws IOException
    {
        Enumeration e = the_dir.enumerateFiles();
        while (e.hasMoreElements())
        {
            IFSFile thisOne = (IFSFile) e.nextElement();
            
            String toString = null;
            // Paths are rewritten only when both the old and new directories are given.
            if(oldDir != null && newDir != null){
                toString = Flexeraava.ac(thisOne.toString(), oldDir, newDir);
            }else{
                toString = thisOne.toString();
            }
            
            if (thisOne.isDirectory())
            {
                addDeployedDir(toString);
                // Recurse over subtree
                addFilesRecursive(thisOne, oldDir, newDir);
            }
            else
            {
                i5OSResource re = new i5OSResource();
                re.setResourceArguments(new String[]{"i5OSFile", toString } );
                ab(re);
            }
        }
        return;
    }
    
    /**
     * Returns the marker IFS_DELETE_REQUIRED, the resolved destination and the substituted product
     * name, or null if resolving the destination throws.
     */
    public String[] generateDeleteCommand()
    {
        String dest = null;
        try
        {
            dest = getDestinationPath();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        
        String[] args = new String[3];
        args[0]="IFS_DELETE_REQUIRED";
        args[1]=dest; // this should ONLY be beneath $OS400_INSTALL_DIR$!
        args[2]=variableFacade.substitute("$PRODUCT_NAME$");
        
        return args;
    }
    
    
    /** Generate the progress message shown while saving.
      * @param name the name to be used in the message
      * @return a message string.
      */
    public String generateSavingMessage(String name)
    {
        // Example: "app" gives the bundle text followed by "APP...".
        return IAResourceBundle.getValue("ifs_savmsg")+name.toUpperCase()+"...";
    }
    
    public String[] uninstall(String data){
        // Delegates to the superclass and always returns null.
        debugMsg("in i5OSIFS uninstall :: data "+data.toString()+ " <= should be nothing there");
        super.uninstall(data);
        return null;
    }
    
    
    /**
     * Creates the destination before the inherited restore runs. This uses the i5 field directly,
     * so any failure, including i5 still being null, is ignored and the restore proceeds.
     */
    public IAStatus performRestore(InstallerProxy i)
    throws InstallException
    {
        // We should attempt to create the directory that we are installing on if it is not present.
        try {
            AS400 as400 = i5.geti5();
            String filePath = getDestinationPath();
            IFSFile file = new IFSFile(as400, filePath);
            file.mkdirs();
        } catch (Exception e) {
            // We don't really care if this fails.
        }
        return super.performRestore(i);
    }
    
    /**
     * The message displayed by the uninstaller
     *
     * @return String The Uninstall Status Message
     */
    public String getUninstallStatusMessage()
    {
        return IAResourceBundle.getValue("ifs_uninst");
    }
    
    /**
     * The message displayed by the installer
     *
     * @return String The Install Status Message
     */
    public String getInstallStatusMessage()
    {
        return IAResourceBundle.getValue("ifs_inst");
    }
    
    /**
     * Resolves the destination in order: variable substitution, service normalization (on failure
     * the substituted value is kept), backslashes to slashes, then trailing slashes removed unless
     * the path is exactly "/". Example: "\opt\app" becomes "/opt/app".
     */
    public String getDestinationPath() {
        debugMsg("in i5OSIFS: findProdDest : pre ");
        InstallerProxy installerProxy = new InstallerProxy(super.af);
        
        String theDest = null;
        theDest = installerProxy.substitute(getDestination());
        try {
            theDest =  getI5Service().normalizePathToi5(theDest);
        }
        catch (Exception e) {}
        theDest = theDest.replace('\\', '/');
        if (!theDest.equals("/")) {
            theDest = ZGUtil.removeTrailingSlashes(theDest, false);
        }
        debugMsg("in i5OSIFS: findProdDest : theDest "+theDest);
        
        return theDest;
    }
    
    
    
    /**
     * Passes the extra restore parameters to Flexeraava.ab with a space after variable
     * substitution.
     */
    public String[] getMoreRestoreParms()
    {
        return Flexeraava.ab( variableFacade.substitute( getAdditionalRestoreParms() ), " ");
    }
    
    
    
    public String getIFSDirectory()
    {
        return ifsDirectory;
    }
    
    
    public void setIFSDirectory(String dir)
    {
        ifsDirectory = dir;
    }
    
    
    public String getSubtree()
    {
        return subtree;
    }
    
    
    public void setSubtree(String sub)
    {
        subtree = sub;
    }
    
    
    public String[] getObjectList()
    {
        return objectList;
    }
    
    
    public void setObjectList(String[] list)
    {
        objectList = list;
    }
    
    
    public String getDestination()
    {
        return destination;
    }
    
    
    public void setDestination(String dest)
    {
        destination = dest;
    }
    
    
    public boolean isAddResourceSelf()
    {
        return false;
    }
    
    public String getAdditionalRestoreParms(){
        return additionalRestoreParms;
    }
    
    public void setAdditionalRestoreParms(String parms){
        additionalRestoreParms = parms;
    }
    
    public String getAdditionalSaveParms(){
        return additionalSaveParms;
    }
    
    public void setAdditionalSaveParms(String parms){
        additionalSaveParms = parms;
    }
    
    /**
     * Read by generateRestoreCommand and installSelf; only installSelf sets it, and only to true.
     */
    public boolean getDestinationPreexisted()
    {
        return this.destinationPreexisted;
    }
    
    
    public void setDestinationPreexisted(boolean flag)
    {
        this.destinationPreexisted = flag;
    }
    
    
    
    /**
     * Used to get the full path to the temporary IFS archive.
     * The file is only created if it doesn't exist, so this method is safe to call
     * more than once.
     */
    public IFSFile getTempFile()throws InstantiationException,IllegalAccessException,ClassNotFoundException
    {
        // Creates a file only while tempFile is null; generateRestoreCommand replaces it with a
        // new file on each call.
        if (tempFile == null)
        {
            tempFile = getI5Service().createIFSTempFile();
        }
        return this.tempFile;
    }
    
}
