/*
 * Installs an update client by expanding a per-platform ZIP archive into the destination, keeping
 * a separate source name, raw source path and archive size for Windows, Unix and Mac OS X.
 * Platform-neutral getters such as getSourceName, getSourcePath and getSizeOfArchive pick the
 * running platform's value, but only outside design time. checkRulesSelf stops the install when
 * the current platform has no archive name. installSelf then validates the name, expands the
 * archive stream, optionally points update.lax at the bundled VM and sets executable permissions.
 * updatePieceSelf re-measures archive sizes, and zipTo hands build packaging to a designer class
 * found by reflection.
 */
package com.zerog.ia.installer.actions;

import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.util.ClassInfoManager;
import com.zerog.ia.installer.util.ZGPathManager;
import com.zerog.resources.ZGBuildOutputStream;
import com.zerog.resources.ZGExternalMediaLoader;
import com.zerog.util.IAResourceBundle;
import com.zerog.util.ZGUtil;
import com.zerog.util.expanders.ExpandToDiskZip;

import java.beans.Beans;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.Flexeraadv;
import unnamed.Flexeraaki;
import unnamed.Flexeraals;
import unnamed.Flexeraavc;
import unnamed.Flexeraawr;

/**
 * Install logic for the PowerUpdate Client Action
 */
public class PowerUpdateClient extends ExpandFile
{
	/**
	 * Static constants
	 */
	public static final String DESCRIPTION = IAResourceBundle.getValue("Designer.Action.PowerUpdateClient.visualName");
	/**
	 * Design-time prefix for the visual name; getVisualNameSelf appends the default source name or
	 * NONE_YET to it.
	 */
	public static final String TAG = DESCRIPTION + ": ";
	/**
	 * Visual name used at install time, instead of any archive-specific name.
	 */
	public static final String INSTALL_TAG = IAResourceBundle.getValue("Designer.Action.PowerUpdateClient.powerUpdateClient");
	/**
	 * Fixed name returned by getDefaultShortcutName, whatever the platform or archive.
	 */
	public static final String POWER_UPDATE_CLIENT_SHORTCUT_NAME = "Check for Update";

	/**
	 * Members
	 */
	private long sizeOfMacArchive = 0;
	/**
	 * Total uncompressed sizes of the three platform archives. updatePieceSelf recomputes them,
	 * and getSizeOfArchive returns the one for the running platform; 0 means the archive is unset
	 * or not yet measured.
	 */
	private long sizeOfWindowsArchive = 0;
	private long sizeOfUnixArchive = 0;
	private String windowsSourceName;
	private String unixSourceName;
	/**
	 * These hold paths in the form built by the setters (substituted, then made relative to the
	 * access path). The public getXSourcePath methods pass them through restorePath, while
	 * getRawXSourcePath returns them as stored.
	 */
	private String rawWindowsSourcePath;
	private String rawUnixSourcePath;
	private String rawMacSourcePath;
	private String macSourceName;

	/**
	 * Registers the action's class info and icon.
	 */
	static
	{
		// Runs once when the class loads, registering the action's description and designer icon
		// path.
		ClassInfoManager.aa(PowerUpdateClient.class, DESCRIPTION, "com/zerog/ia/designer/images/puActionIcon.png");
	}

	/**
	 * A list of the actions bean properties that need to be serialized when
	 * saving the installer.  
	 */
	public static String[] getSerializableProperties()
	{
		// A new array is built on every call, so a caller may change it without affecting later
		// calls. The path entries name the windowsSourcePath-style properties, whose setters
		// convert the value into the raw fields.
		String[] d = {
			"windowsSourceName",
			"unixSourceName",
			"macSourceName",
			"windowsSourcePath",
			"unixSourcePath",
			"macSourcePath",
			"shouldUninstall",
			"rollbackEnabledCancel",
			"rollbackEnabledError",
			"destinationName",
			"sizeOfWindowsArchive",
			"sizeOfUnixArchive",
			"sizeOfMacArchive",
			"ruleExpression",
		};
		return d;
	}

	/**
	 * Public constructor
	 */
	public PowerUpdateClient() {
		// Uninstall tracking starts on and the Mac binary flag starts off for every new instance.
		super();
		setShouldUninstall(true);
		setMacBinary(false);
	}

    public String getVisualNameSelf() 
    {
        String visualName = "";
        // At design time the name reflects the chosen archive, using getDefaultSourceName's
        // cross-platform fallback. At install time it is always INSTALL_TAG.
        if (Beans.isDesignTime()) 
        {
            String sourceName = getDefaultSourceName();
            if ((sourceName != null) && !sourceName.trim().equals("")) 
            {
                visualName = TAG + sourceName;
            } 
            else 
            {
                visualName = TAG + NONE_YET;
            }
            // Example: a default source name of client.zip gives TAG + "client.zip", and removing
            // the last four characters leaves TAG + "client".
            if (visualName.indexOf(".zip") != -1) 
            {
                visualName = visualName.substring(0, visualName.length() - 4);
            }
        } else 
        {
            visualName = INSTALL_TAG;
        }

        return visualName;
    }

    public boolean isInInvalidState() 
    {
        return true;
    }

	public String getDefaultShortcutName() 
	{
		return POWER_UPDATE_CLIENT_SHORTCUT_NAME;
	}

	public String getLogDescription() 
	{
		return "Powerupdate Client:" + "       " + getDestinationPath() + getSourceName();
	}
	
	/**
	 * Gives the name of the installed launcher: always "update" at design time. At install time it
	 * returns update.exe on Windows, update on other Unix, and the .app bundle name on Mac OS X,
	 * and null on a platform matching none of these. installSelf builds the Mac stub path and the
	 * Unix chmod target from it.
	 */
	public String getDestinationName() 
	{
		String n = null;
		if (Beans.isDesignTime()) 
		{
            n = "update";
		} else 
		{
			if (ZGUtil.WIN32) 
			{
                n = "update.exe";
			} else if (ZGUtil.UNIX && !ZGUtil.MACOSX) 
			{
                n = "update";
			} else if (ZGUtil.MACOSX) 
			{
				n = "Powerupdate Client.app";
			}
		}
		return n;
	}

    /**
     * Treats null, empty and whitespace-only strings alike as blank.
     */
    private boolean isBlank(String s) 
    {
    	return (s == null) || s.trim().equals("");
    }
    
	/**
	 * Returns the current platform's archive name when set; otherwise it falls back through the
	 * other platforms in a fixed order. The order is Mac, Windows, Unix for an unrecognised
	 * platform. Example: on Windows with only unixSourceName set, the Unix name is returned. It
	 * returns null when all three are blank.
	 */
	public String getDefaultSourceName() 
	{
        String writeMe = null;
        
        String windowsSourceName = this.getWindowsSourceName( );
        String unixSourceName = this.getUnixSourceName( );
        String macSourceName = this.getMacSourceName( );

		if( ZGUtil.WIN32 )
		{
	        if( !this.isBlank( windowsSourceName ) ) 
	        {
	            writeMe = windowsSourceName;
	        } 
	        else if( !this.isBlank( unixSourceName ) ) 
	        {
	            writeMe = unixSourceName;
	        } 
	        else if( !this.isBlank( macSourceName ) ) 
	        {
	            writeMe = macSourceName;
	        }
		}
		else if( ZGUtil.UNIX && !ZGUtil.MACOSX )
		{
	        if( !this.isBlank( unixSourceName ) ) 
	        {
	            writeMe = unixSourceName;
	        } 
	        else if( !this.isBlank( windowsSourceName ) ) 
	        {
	            writeMe = windowsSourceName;
	        } 
	        else if( !this.isBlank( macSourceName ) ) 
	        {
	            writeMe = macSourceName;
	        }
		}
		else if( ZGUtil.MACOSX )
		{
	        if( !this.isBlank( macSourceName ) ) 
	        {
	            writeMe = macSourceName;
	        } 
	        else if( !this.isBlank( windowsSourceName ) ) 
	        {
	            writeMe = windowsSourceName;
	        } 
	        else if( !this.isBlank( unixSourceName ) ) 
	        {
		            writeMe = unixSourceName;
	        }
		}
		else
		{
	        if( !this.isBlank( macSourceName ) ) 
	        {
	            writeMe = macSourceName;
	        } 
	        else if( !this.isBlank( windowsSourceName ) ) 
	        {
	            writeMe = windowsSourceName;
	        } 
	        else if( !this.isBlank( unixSourceName ) ) 
	        {
	            writeMe = unixSourceName;
	        }
		}
        
        return writeMe;
    }
    
    public boolean checkRulesSelf(Hashtable hashtable)
    {
        // Adds checks only at install time and only when the inherited rules already passed.
        // Unlike getDefaultSourceName, there is no fallback to another platform's archive here.
        boolean writeMe = super.checkRulesSelf(hashtable);
        if (!Beans.isDesignTime() && writeMe) 
        {
            Object obj = null;
            if (ZGUtil.WIN32) 
            {
                String sourceName = getWindowsSourceName();
                if (sourceName == null || sourceName.trim().equals("")) 
                {
                    System.err.println(
                        "No PowerUpdate Windows archive was selected. Not attempting install...");
                    writeMe = false;
                }
            }
            else if(ZGUtil.UNIX && !ZGUtil.MACOSX)
            {
            	String sourceName = getUnixSourceName();
                if (sourceName == null || sourceName.trim().equals("")) 
                {
                    System.err.println(
                        "No PowerUpdate Unix archive was selected. Not attempting install...");
                    writeMe = false;
                }
            }
            else if(ZGUtil.MACOSX)
            {
            	String sourceName = getMacSourceName();
                if (sourceName == null || sourceName.trim().equals("")) 
                {
                    System.err.println(
                        "No PowerUpdate Mac OS X archive was selected. Not attempting install...");
                    writeMe = false;
                }
            }
            else
            {
                System.err.println("PowerUpdate is not supported on this platform at this time...");
                writeMe = false;
            }
        }
        return writeMe;
    }

	/**
	 * Returns null at design time and on an unmatched platform; installSelf reports a null or
	 * blank name as "no ZIP specified".
	 */
	public String getSourceName() 
	{
		String n = null;
		if (!Beans.isDesignTime()) 
		{
			if (ZGUtil.WIN32) 
			{
				n = getWindowsSourceName();
			}
			else if(ZGUtil.UNIX && !ZGUtil.MACOSX)
			{
				n = getUnixSourceName();
			}
			else if(ZGUtil.MACOSX)
			{
				n = getMacSourceName();
			}
		}
		return n;	
	}
	
	public String getWindowsSourceName()
	{
		return windowsSourceName;
	}
	public String getUnixSourceName()
	{
		return unixSourceName;
	}
	public String getMacSourceName()
	{
		return macSourceName;
	}
    /**
     * Like getSourceName, this is null at design time, so design-time code uses the
     * makeXSourcePath methods instead.
     */
    public String getSourcePath() 
    {
        String writeMe = null;
        if (!Beans.isDesignTime()) 
        {
            if (ZGUtil.WIN32) 
            {
                writeMe = getWindowsSourcePath();
            }
            else if(ZGUtil.UNIX && !ZGUtil.MACOSX)
            {
                writeMe = getUnixSourcePath();
            }
            else if(ZGUtil.MACOSX)
            {
                writeMe = getMacSourcePath();
            }
        }
        return writeMe;
    }

    public String getRawWindowsSourcePath()
    {
    	return rawWindowsSourcePath;
    }

    /**
     * The stored raw value is converted back with restorePath each time it is read. The same
     * pattern holds for the Unix and Mac getters below.
     */
    public String getWindowsSourcePath()
    {
    	return InstallPiece.ab.restorePath(rawWindowsSourcePath);
    }

    public String getRawUnixSourcePath()
    {
    	return rawUnixSourcePath;
    }

    public String getUnixSourcePath()
    {
    	return InstallPiece.ab.restorePath(rawUnixSourcePath);
    }

    public String getMacSourcePath()
    {
    	return InstallPiece.ab.restorePath(rawMacSourcePath);
    }

    public String getRawMacSourcePath()
    {
    	return rawMacSourcePath;
    }

    /**
     * Both generic setters ignore their argument. Platform-neutral values come only from the
     * per-platform fields through the getters.
     */
    public void setSourceName(String str)
	{}
	public void setSourcePath(String str)
	{}
    public void setWindowsSourceName(String str)
    {
    	windowsSourceName = str;
    }
    public void setUnixSourceName(String str)
    {
    	unixSourceName = str;
    }
    public void setMacSourceName(String str)
    {
    	macSourceName = str;
    }
    public void setWindowsSourcePath(String str)
    {
    	// Variable substitution is applied first, then the path is made relative to the access
    	// path; only this converted form is stored.
    	rawWindowsSourcePath = InstallPiece.ab.createPathBasedOnAccessPath(InstallPiece.ab.getSubstitutedFilePath(str));
    }
    public void setUnixSourcePath(String str)
    {
    	rawUnixSourcePath = InstallPiece.ab.createPathBasedOnAccessPath(InstallPiece.ab.getSubstitutedFilePath(str));
    }
    public void setMacSourcePath(String str)
    {
    	rawMacSourcePath = InstallPiece.ab.createPathBasedOnAccessPath(InstallPiece.ab.getSubstitutedFilePath(str));
    }

    /**
     * Make the source path that should appear in the designer GUI.
     */
    public String makeWindowsSourcePath() 
    {
        // Combines the unrestored raw path with the name, for display in the designer.
        return ZGUtil.makeFileSourcePath(getRawWindowsSourcePath(), getWindowsSourceName());
    }
    
    public String makeUnixSourcePath() 
    {
        return ZGUtil.makeFileSourcePath(getRawUnixSourcePath(), getUnixSourceName());
    }
    
    public String makeMacSourcePath() 
    {
        return ZGUtil.makeFileSourcePath(getRawMacSourcePath(), getMacSourceName());
    }
    
    /**
     * Make the source path that should appear in the designer GUI.
     */
    public String makeSourcePath() 
    {
    	// At design time, the first non-empty combined path in the order Windows, Unix, Mac wins.
    	// Each candidate is computed once for the test and again for the return.
    	if(Beans.isDesignTime())
    	{
    		if(!makeWindowsSourcePath().equals(""))
    			return makeWindowsSourcePath();
    		else if(!makeUnixSourcePath().equals(""))
    			return makeUnixSourcePath();
    		else if(!makeMacSourcePath().equals(""))
    			return makeMacSourcePath();
    	}
        // Reached at install time, or at design time when all three candidates are empty; at
        // design time getSourcePath and getSourceName are both null here.
        return ZGUtil.makeFileSourcePath(getSourcePath(), getSourceName());
    }
	
	/**
	 * 
	 * How big is the archive that contains the source.
	 */
    public void setSizeOfWindowsArchive(long newValue)
    {
        sizeOfWindowsArchive = newValue;
    }
    
    public void setSizeOfUnixArchive(long sizeOfUnixArchive)
    {
    	this.sizeOfUnixArchive = sizeOfUnixArchive;
    }
    
    public void setSizeOfMacArchive(long sizeOfMacArchive)
    {
    	this.sizeOfMacArchive = sizeOfMacArchive;
    }

    public long getSizeOfWindowsArchive()
    {
    	return sizeOfWindowsArchive;
    }
    
    public long getSizeOfUnixArchive()
    {
    	return sizeOfUnixArchive;
    }
    
    public long getSizeOfMacArchive()
    {
    	return sizeOfMacArchive;
    }

	/**
	 * How big is the archive that contains the source.
	 */
	public long getSizeOfArchive() 
	{
		// Stays 0 at design time and on a platform matching no branch.
		long sizeToReturn = 0;
	    if(!Beans.isDesignTime())
	    {
			if ( ZGUtil.WIN32 )
			{
				sizeToReturn = sizeOfWindowsArchive;
			}
			else if ( ZGUtil.UNIX & !ZGUtil.MACOSX )
			{
				sizeToReturn = sizeOfUnixArchive;
			}
			else if( ZGUtil.MACOSX )
			{
				sizeToReturn = sizeOfMacArchive;
			}
	    }
		
		return sizeToReturn;
	}
	
	/**
	 * Installs the InstallPiece
	 */
	public IAStatus installSelf() throws Exception 
	{
		// Starts with status code 95. Each failure below appends a message with code 97, and the
		// method returns the status instead of throwing for these cases.
		IAStatus returnStatus = new IAStatus( this, 95 );
		returnStatus.setReportLevel( -2 );

		String zipName = getSourceName();
		if (zipName == null || zipName.trim().equals("")) 
        {
            returnStatus.setDestinationName("No PowerUpdate Client ZIP Specified");
            returnStatus.appendStatus("No PowerUpdate Client Source ZIP Specified", 97);
		}
        else if(!zipName.toLowerCase().endsWith(".zip"))
        {
            returnStatus.setDestinationName("Invalid PowerUpdate Client ZIP Specified");
            returnStatus.appendStatus("Invalid PowerUpdate Client Source ZIP Specified", 97);
        }        
        else
		{

			returnStatus.setDestinationName(getDestinationName());
			String zipPath = makeZipArchivePath();

			try {

				super.aa = new Flexeraaki(this, 0.0F);
				ExpandToDiskZip expander = new ExpandToDiskZip();
				// The expander is stored as expandHandler and this action is registered as its
				// listener before any stream is opened.
				expandHandler = expander;
				expander.addExpandListener(this);
				expander.setTargetCheck(createTargetCheck());
				InputStream source = ZGExternalMediaLoader.aa().ac(zipPath);
				// When the archive stream cannot be obtained, the method returns early with a 97
				// status and nothing is expanded.
				if (source == null) {
					System.err.println("Install PowerUpdate Client: Archive, " + zipPath + ", source not available.");
					returnStatus.appendStatus("Archive, " + zipPath + ", source not available.", 97);
					return returnStatus;
				}
		
				expander.ab( 
					source, 
					getDestinationPath(),
					getShouldUninstall(),
					"powerupdate/",
					getRollbackEnabledCancel(),
					getRollbackEnabledError() );
				ao();

				/* Write the LAX_NL_CURRENT_VM default to the Update's LAX
				 * file if the installer is installing a bundled JRE. */
				if (getInstaller().shouldInstallBundledVM()) 
				{
					if (!ZGUtil.MACOS && !ZGUtil.MACOSX) 
                    {
						ASCIIFileManipulator asciiManipulator = new ASCIIFileManipulator();
						Flexeraavc file = new Flexeraavc(getDestinationPath(), "update.lax");
						String filePath = file.getAbsolutePath( );
		   				Flexeraavc backupFile = new Flexeraavc(filePath + "2");
						String vm = getInstaller().getBundledJREDestPath();
						String comment =
							"#   LAX.NL.CURRENT.VM\n"
							+ "#   -----------------\n"
							+ "#   the VM to use for the next launch\n"
							+ "#   Added by IA Powerupdate Client Action\n\n";
						String laxStatement = comment +  "lax.nl.current.vm=" + vm;
						asciiManipulator.manipulateFile(filePath, backupFile.getAbsolutePath( ), null, laxStatement, false, null, true);
						backupFile.as( file );
						backupFile.delete();
					}
				}

				if( ZGUtil.MACOSX )
				{
					// For Mac OS X, JavaApplicationStub needs to be executable.
					String binPath = (
						new Flexeraavc(
							new Flexeraavc( getDestinationPath(), getDestinationName() ),
							"Contents/MacOS/JavaApplicationStub"
						)
					).getAbsolutePath( );
					
					// When running authenticated, the installer's Mac OS X permission string and
					// the Unix admin group name are passed as a pair tagged 0 and 1. Otherwise the
					// stub gets mode 755.
					if( ZGUtil.isRunningAuthenticated() ) 
		            {
						Flexeraawr fop = Flexeraawr.aq();
						String permissionOctal1 = this.getInstaller().getMacOSXPermissions();
						int ownerGroupArray[] = { 0, 1 }; 
						String ownershipArray[] = { permissionOctal1, ZGUtil.getUnixAdminGroupName() };
						fop.at( binPath, ownerGroupArray, ownershipArray, true );
						fop.ax();
					}
		            else
		            {
						Flexeraawr fop = Flexeraawr.aq();
						fop.au( binPath, "755", true, false );
						fop.ax();
		            }
					
					
					// Then records the whole .app bundle path together with the install component
					// and the uninstall and rollback settings.
					ab(
						new Flexeraals(
							getInstallComponent(),
							new File( getDestinationPath(), getDestinationName() ).getAbsolutePath( ),
							getShouldUninstall(),
							getRollbackEnabledCancel(),
							getRollbackEnabledError(),
							true
						)
					);
				}
				
				else if ( ZGUtil.UNIX )
				{
					// This branch is reached only on non-Mac Unix, because Mac OS X is tested
					// first; the update binary gets mode 755.
					String binPath = (new Flexeraavc(getDestinationPath(), getDestinationName())).getAbsolutePath();

					Flexeraawr fop = Flexeraawr.aq();
					fop.au( binPath, "755", true, false );
					fop.ax();
				}
			}
			catch ( Throwable t ) {
				System.err.println("Install PowerUpdate Client: error while attempting to install client updater: "+t);
				t.printStackTrace();
				returnStatus.appendStatus("Unable to install PowerUpdate client: "+t.getMessage(), 97);
			}
		}
		return returnStatus;
	}
	
	public void updatePieceSelf()
    {
        // Each size is reset to 0 first and re-measured only when its platform's name is set, so
        // clearing a name leaves that size at 0.
        if (ad()) 
        {
        	sizeOfMacArchive = 0;
        	sizeOfWindowsArchive = 0;
        	sizeOfUnixArchive = 0;
        	
        	if(!isBlank(getWindowsSourceName()))
        		sizeOfWindowsArchive = getArchiveSize(makeWindowsSourcePath());
        	if(!isBlank(getUnixSourceName()))
        		sizeOfUnixArchive = getArchiveSize(makeUnixSourcePath());
        	if(!isBlank(getMacSourceName()))
        		sizeOfMacArchive = getArchiveSize(makeMacSourcePath());
        }
    }
    
	/**
	 * Adds up the uncompressed size of every entry in the archive; for example, entries of 1000
	 * and 2500 bytes give 3500. If opening or reading fails, it falls back to the file's size,
	 * measured on the path as given rather than the substituted one.
	 */
	private long getArchiveSize(String zipFile)
	{
		
		long totalSize = 0;
		try 
		{
            ZipFile file = new ZipFile(ZGPathManager.getInstance().getSubstitutedFilePath(zipFile));
            for (Enumeration e = file.entries(); e.hasMoreElements();) 
            {
                ZipEntry currentEntry = (ZipEntry)e.nextElement();
                totalSize += currentEntry.getSize();
            }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			totalSize = ZGUtil.getFileSize(zipFile);
		}
        return totalSize;
    }

	/**
	 * The designer class is loaded by name at run time, so this class has no compile-time link to
	 * it. Any failure, including a missing class or method, is printed and reported with the
	 * visual name rather than thrown.
	 */
	public void zipTo(ZGBuildOutputStream output, Hashtable examinedHashtable ) 
	{
		try {
			Class zipClass = Class.forName("com.zerog.ia.designer.build.ZipToUtility");
			final Method zipMethod = zipClass.getMethod("powerUpdateClientZipTo", new Class[]{PowerUpdateClient.class, Installer.class, ZGBuildOutputStream.class, Hashtable.class});
			zipMethod.invoke(null, new Object[]{this, getInstaller( ), output, examinedHashtable });
		} catch(Throwable t) {
			t.printStackTrace();
			Flexeraadv.aa().av(getVisualNameSelf(), null, null, "Zipping of an InstallFile has failed: "+t.getMessage());
		}
	}	

    

}
