/*
 * Installer action that restores an i5/OS library from a save file and works out which library
 * name to restore into and later delete. installSelf copies the merge-module flag from the
 * installer. For a local merge-module install it also loads install.properties from the
 * prop.user.dir directory, and then it runs the inherited install. getResolvedTargetLibrary picks
 * the library used by the restore command, the delete command and the runtime name. It tries a
 * cached value first, then the $ResolvedLibrary$ variable, and otherwise resolves through
 * i5OSLibraryBaseOverride. The properties and the merge-module flag are set only in installSelf,
 * so resolution before that call skips the override lookups.
 */
package com.zerog.ia.installer.iseries;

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

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import unnamed.Flexeraajd;
import unnamed.Flexeraak4;
import unnamed.Flexeraak5;
import unnamed.Flexeraak6;
import unnamed.Flexeraaky;
import unnamed.Flexeraauv;
import unnamed.Flexeraava;

/**
* <b>Restores an i5/OS library from a save file.</b>
*/
public class i5OSLibrary extends i5OSActionServiceImpl
{
    public static final String DESCRIPTION = IAResourceBundle.getValue("Installer.iseries.i5OSLibrary.visualName");
    public static final String TAG = DESCRIPTION + ": ";
    /**
     * Shown as the design-time name while the source library is empty.
     */
    public static final String SOURCE_LIBRARY_EMPTY_ERROR = IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSLibraryView.sourceLibraryEmptyError");
    public static VariableFacade variableFacade = VariableFacade.getInstance();
    public transient I5BuildService iseries;
    /**
     * Property names returned by getSerializableProperties, which lists the fields saved with this
     * action.
     */
    public static String SOURCE_LIBRARY_FIELD = "sourceLibrary",
    TARGET_LIBRARY_FIELD = "targetLibrary",
    TARGET_RELEASE_FIELD = "targetRelease",
    ADDITIONAL_SAVE_PARAMETERS_FIELD = "additionalSaveParameters",
    ADDITIONAL_RESTORE_PARAMETERS_FIELD = "additionalRestoreParameters";
    
    /**
     * Example: source library "MYLIB" gives the archive name "i5OSLibraryMYLIB".
     */
    public static String ARCHIVED_RESOURCE_PREFIX = "i5OSLibrary";

    private String restoreLibrary = "*SAVLIB";
    /**
     * Stays empty unless installSelf loads install.properties; getResolvedTargetLibrary reads it
     * with keys of the form os400.libname.<library>.
     */
    private Properties properties = new Properties();
    /**
     * Once non-null, getResolvedTargetLibrary returns it immediately without consulting the
     * variable or the overrides.
     */
    private String resolvedTargetLibrary;
    /**
     * Copied from the installer in installSelf and false until then.
     */
    private boolean isMergeModule = false;

    private int statusCode = 98;
    private String sourceLibrary = "";
    /**
     * A value starting with '*' makes resolution use the source library instead of this name.
     */
    private String targetLibrary = "*SAVLIB";
    private String targetRelease = "*CURRENT";
    private String additionalSaveParameters = "";
    /**
     * Returned after substitution by getMoreRestoreParms; it is not part of the
     * generateRestoreCommand text.
     */
    private String additionalRestoreParameters = "OPTION(*ALL) MBROPT(*MATCH)";
    public transient i5OSService i5;
    
    /**
     * Creates the service on first use and reuses it; a factory failure leaves i5 null so the next
     * call retries.
     */
    private i5OSService getI5Service() throws InstantiationException,IllegalAccessException,ClassNotFoundException
    {
        if (i5==null)
        {
            i5 = i5OSServiceFactory.newInstance();
        }
        return i5;
    }
    
    
    public I5BuildService getI5BuildService() throws InstantiationException,IllegalAccessException,ClassNotFoundException
    {
        if (iseries==null)
        {
            iseries = I5BuildServiceFactory.newInstance();
        }
        return iseries;
    }

    /**
    * Register this class and its description in the UDE
    */
    static
    {
        ClassInfoManager.aa(i5OSLibrary.class, DESCRIPTION, "com/zerog/ia/designer/images/actions/i5OSLibrary.png");
    }

    
    /**
    * Create a new i5OSLibrary
    */
    public i5OSLibrary()
    {
        // Fetches the build service at design time and the runtime service otherwise; a failure
        // prints its message and leaves the field null for the lazy getters to retry.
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
            System.out.println(e.getLocalizedMessage());
        }
    }

    
    
    public static boolean canBeDisplayed()
    {
        return Flexeraajd.ae(Flexeraajd.bi);
    }

    
    
    public String getVisualNameSelf()
    {
        return Beans.isDesignTime() ? getDesignVisualName() : getVisualNameResolved() ;
    }

    
    private String getVisualNameResolved()
    {
        // Calls getResolvedTargetLibrary twice, which can cache the result when the target library
        // starts with '*'.
        return this.getResolvedTargetLibrary().equals("") ? DESCRIPTION : this.getResolvedTargetLibrary();
    }
    
    private String getDesignVisualName()
    {
        // Example: "MYLIB" gives DESCRIPTION + ": MYLIB"; an empty source shows the error text
        // instead.
        return DESCRIPTION+": "+(getSourceLibrary().equals("") ? SOURCE_LIBRARY_EMPTY_ERROR : getSourceLibrary());
    }
    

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
        // At runtime this resolves the target library through getVisualNameSelf.
        return Flexeraava.af(TAG,26)
        +getVisualNameSelf();
    }


    public IAStatus installSelf() throws Exception
    {
	// Get a status object in case the restore returns one instead of a status code.
	IAStatus iaStatus = new IAStatus (this, 95);

	// Must be set before any resolution in the inherited install, since getResolvedTargetLibrary
	// checks this flag.
	this.isMergeModule = this.af.getIsMergeModule();

	super.setifsTempFile(null);
	
	// If prop.user.dir is unset, File with a null parent treats the name as relative to the
	// working directory.
	String pathToProps = System.getProperties().getProperty("prop.user.dir");

        debugMsg("in getResolvedTargetLibrary :: pathToProps : "+pathToProps);

	File propertiesFile = null;
	try
	{
	    // Properties are loaded only for local installs that are merge modules; otherwise override
	    // lookups find nothing.
	    if (!getI5Service().isInstallRemote())
	    {
		if (isMergeModule)
		{
		    propertiesFile = new File(pathToProps, "install.properties");

		    debugMsg("in getResolvedTargetLibrary :: propertiesFile : "+propertiesFile.getAbsolutePath());

		    FileInputStream is = new FileInputStream(propertiesFile);
		    properties.load(is);
		}
	    }

	    InstallerProxy installerProxy = new InstallerProxy(this.af);
	    // Runs after the properties are loaded so that resolution during the install can use them.
	    iaStatus.mergeStatus(super.install(installerProxy));
	    
	    Runtime.getRuntime().gc();
	}
	catch(Exception e)
	{
	    // Any failure, including a missing install.properties file, becomes status 97, and the
	    // exception and its message are passed to Flexeraauv.at.
	    iaStatus = new IAStatus (this, 97);
            Flexeraauv.at(e.getLocalizedMessage(), e);
	}
	return iaStatus;
    }

    public InputStream getResourceInputStream() throws IOException
    {
        String archiveName = getArchivedResourceName();

        debugMsg("in i5OSLibrary: getResourceInputStream: "+archiveName);

        ZGExternalMediaLoader loader = ZGExternalMediaLoader.aa();
        InputStream stream = loader.ae(archiveName).getInputStream();
        return stream;
    }


    /**
    * @return The string type for this resource type
    */
    public String getResourceType()
    {
        return "iseries";
    }


    public boolean isInInvalidState()
    {
        // Invalid when the source library or the target release is empty.
        return getSourceLibrary().equals("") || getTargetRelease().equals("");
    }


    public static String[] getSerializableProperties()
    {
        return new String[]
        {
            SOURCE_LIBRARY_FIELD,
            TARGET_LIBRARY_FIELD,
            TARGET_RELEASE_FIELD,
            ADDITIONAL_SAVE_PARAMETERS_FIELD,
            ADDITIONAL_RESTORE_PARAMETERS_FIELD,
            i5OSActionServiceImpl.FILE_SIZE_FIELD
        };
    }


    /**
    * @param buildStream Output stream passed from the builderassistant
    * @param variables Build time Variables
    */
    public void executeZipTo(ZGBuildOutputStream buildStream, Hashtable variables)
    {
    }


    public String getSourceLibrary()
    {
        return sourceLibrary;
    }


    public void setSourceLibrary(String lib)
    {
        sourceLibrary = lib;
    }


    public String getTargetRelease()
    {
        return targetRelease;
    }


    public void setTargetRelease(String parms)
    {
        targetRelease = parms;
    }
    
    public String[] getMoreRestoreParms()
    {
        return Flexeraava.ab( variableFacade.substitute( getAdditionalRestoreParameters() ), " ");
    }
    
    public String[] getMoreSaveParms()
    {
        // Substitutes the extra save parameters and also stores the result in the inherited
        // moreSaveParms field.
        moreSaveParms = Flexeraava.ab( variableFacade.substitute( getAdditionalSaveParameters() ), " ");
        return moreSaveParms;
    }
    
    public void setMoreSaveParms(String[] moreSave)
    {
        moreSaveParms = moreSave;
    }

    
    public String getRestoreLibrary()
    {
        return restoreLibrary;
    }


    public void setRestoreLibrary(String restoreLibrary)
    {
        this.restoreLibrary = restoreLibrary;
    }


    public String getTargetLibrary()
    {
        return targetLibrary;
    }


    public void setTargetLibrary(String lib)
    {
        // Upper-cases the name, so "mylib" is stored as "MYLIB"; a null argument throws.
        targetLibrary = lib.toUpperCase();
    }


    public String[] generateRestoreCommand()
    {
        String[] restoreCommand = new String[1];
        // Example: source MYLIB resolving to NEWLIB gives RSTLIB SAVLIB(MYLIB) DEV(*SAVF)
        // SAVF(<TEMPFILENAMEQSYSFORMAT>) RSTLIB(NEWLIB); the target release is not included.
        restoreCommand[0] = "RSTLIB SAVLIB("+sourceLibrary+") "
        + "DEV(*SAVF) SAVF("+i5OSActionServiceImpl.TEMPFILENAMEQSYSFORMAT+") "
        + "RSTLIB("+getResolvedTargetLibrary()+")";

        return restoreCommand;
    }
    

    //resolve library at runtime
    public String getResolvedTargetLibrary()
    {
	String defaultOverride = null;
	debugMsg("in getResolvedTargetLibrary :: targetLibrary : "+targetLibrary);

	// Order of precedence: a value set explicitly or kept from an earlier call, then the
	// $ResolvedLibrary$ variable, then resolution below.
	if (resolvedTargetLibrary != null)
	{
	    return  resolvedTargetLibrary;
	}
        // A set $ResolvedLibrary$ variable wins over all override resolution.
        if (variableFacade.getVariable("$ResolvedLibrary$")!=null)
        {
            debugMsg("in resolveTargetLibrary :: variables.getVariable : "+variableFacade.getVariable("$ResolvedLibrary$"));
            return (String) variableFacade.getVariable("$ResolvedLibrary$");
        }
	try
	{
	    // Override registration runs only for local merge-module installs; any exception is
	    // printed and resolution continues below.
	    if (!getI5Service().isInstallRemote())
	    {
		if (isMergeModule)
		{
		    // Example: target APPLIB with the property os400.libname.APPLIB=CUSTLIB registers the
		    // override APPLIB to CUSTLIB before resolveLib runs.
		    if (!targetLibrary.startsWith("*"))
		    {
			//check to see if we have a value for the target lib
			String libraryFromProperties = properties.getProperty("os400.libname."+targetLibrary);

			if (libraryFromProperties != null)
			{
			    i5OSLibraryBaseOverride.addOverride(targetLibrary, libraryFromProperties);
			}
		    }
		    else
		    {
			if (defaultOverride != null )
			    i5OSLibraryBaseOverride.addOverride(sourceLibrary, defaultOverride);

			//let us know if we have an override for this library
			String override = properties.getProperty("os400.libname."+sourceLibrary);
		    }
		}
	    }
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}

	debugMsg("in resolveTargetLibrary :: sourceLibrary : "+sourceLibrary);

	String propValue = null;
	String resolvedLibrary = null;

	// An explicit name is substituted and resolved on every call and is never cached in
	// resolvedTargetLibrary.
	if (!targetLibrary.startsWith("*"))
	{
	    debugMsg("in resolveTargetLibrary :: !targetLibrary : " + properties.getProperty("os400.libname."+sourceLibrary));

	    propValue = variableFacade.substitute(targetLibrary);
            resolvedLibrary = i5OSLibraryBaseOverride.resolveLib(propValue);

	}
	else
	{
	    // A special value such as *SAVLIB resolves the source library instead. The result is
	    // kept in resolvedTargetLibrary, which this action's later calls return directly.
	    resolvedLibrary = i5OSLibraryBaseOverride.resolveLib(
		sourceLibrary);

            //keep it for this action
            resolvedTargetLibrary = resolvedLibrary;
        }

        debugMsg("in resolveTargetLibrary :: resolvedTargetLibrary : "+resolvedTargetLibrary);

        return resolvedLibrary;
    }
    

    public String[] generateDeleteCommand()
    {
        // Example: a resolved library NEWLIB gives the single command DLTLIB LIB(NEWLIB).
        String [] args = new String[1];
        debugMsg("in generateDeleteCommand :: getResolvedTargetLibrary() : "+getResolvedTargetLibrary());

        args[0] = "DLTLIB LIB("+getResolvedTargetLibrary()+")";
        return args;
    }


    public String toString()
    {
        return null;
    }

    /**
     * A non-null value set here is returned by every later getResolvedTargetLibrary call.
     */
    public void setResolvedTargetLibrary(String resolvedTargetLibrary)
    {
        debugMsg("in setResolvedTargetLibrary :: targetLibrary : "+resolvedTargetLibrary);
        this.resolvedTargetLibrary = resolvedTargetLibrary;
    }
    
    /**
     * Same progress wiring as in the IFS action: the fraction is event.al() divided by totalSize.
     */
    public static Flexeraak5 installFile(InputStream in, Flexeraaky aSUNZipUniNode, final InstallPiece piece, final long totalSize) throws Flexeraak4, IOException
    {
        aSUNZipUniNode.ag(
            new Flexeraak6()
            {
                public void statusChanged(Flexeraak5 event)
                {
                    event.ab((float) ((double) event.al() / (double) totalSize));
                    if ( piece != null )
                        piece.processEvent(event);
                }
            }
        );
        
        return aSUNZipUniNode.ac(in);
    }

    public String getResourceName()
    {
        debugMsg("in i5OSLibrary: getResourceName: "+i5OSLibrary.DESCRIPTION);
        return i5OSLibrary.DESCRIPTION;
    }
    
    public String getAdditionalRestoreParameters(){
        return additionalRestoreParameters;
    }
    
    public void setAdditionalRestoreParameters(String parms){
        additionalRestoreParameters = parms;
    }
    
    public String getAdditionalSaveParameters(){
        return additionalSaveParameters;
    }
    
    public void setAdditionalSaveParameters(String parms){
        additionalSaveParameters = parms;
    }
 
    
    public String getArchivedResourceName()
    {
        debugMsg("in i5OSLibrary: getArchivedResourceName "+getSourceLibrary());
        // Must produce the same name the build stored, since getResourceInputStream loads the
        // payload by it.
        return i5OSLibrary.ARCHIVED_RESOURCE_PREFIX + getSourceLibrary();
    }
    
    
    
}
