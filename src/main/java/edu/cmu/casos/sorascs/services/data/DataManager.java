/*
 * Runs as a JAX-WS service that stores uploaded files and zip archives under directories resolved
 * and permission-checked by LocalDataManager. Each stored file gets a ".mtd/<name>.properties"
 * metadata file with user, source and detected MIME types, and directories on the path get merged
 * type lists. Uploads then register the result with the project and publish a DATA_ADDED or
 * DATA_UPDATED event. Downloads return a single file as-is, or build a zip in memory for
 * directories and comma-separated lists. Almost every other method runs checkUserValidity and then
 * delegates to the single shared LocalDataManager held in ldm.
 */
package edu.cmu.casos.sorascs.services.data;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.events.SORASCSEventPublisher;
import edu.cmu.casos.sorascs.services.AbstractSORASCSService;
import edu.cmu.casos.sorascs.util.FileUtils;
import edu.cmu.casos.sorascs.util.PropertiesUtilities;

import eu.medsea.mimeutil.MimeUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.jws.WebService;
import javax.xml.ws.soap.MTOM;

import org.apache.axiom.attachments.ByteArrayDataSource;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * With MTOM enabled and a threshold of 0, binary content of any size is sent as an optimized
 * attachment rather than inlined in the SOAP body.
 */
@WebService
@MTOM(enabled=true, threshold=0)
public class DataManager extends AbstractSORASCSService implements IDataManager
{
	/**
	 * PropertiesInterceptor stores the caller's endpoint address under this key; newMessageMap
	 * copies it into each event as SERVICE.
	 */
	public static final String ENDPOINT_REF = "SORASCS.endpointReference";

	static Logger log = Logger.getLogger("sorascs.data");
	
	/**
	 * This one instance backs every permission check, metadata write and project operation of the
	 * service, so it is shared by all calls.
	 */
	LocalDataManager ldm = new LocalDataManager();
	
	/**
	 * Adds the notification fields to the map before publishing, so subscribers receive the user
	 * and the message text together with the event fields.
	 */
	private void publishMessageMap(Map<String,String> messageMap, String user, String notificationMsg) {
		SORASCSEventPublisher.addNotificationProps(messageMap, user, notificationMsg);
		SORASCSEventPublisher.publish(messageMap);
	}
	/**
	 * Upload a directory to Data Web Service
	 * 
	 * @param parent - Path of directory to be uploaded to
	 * @param name - name of directory to be created
	 * @param data - zip of directory to be uploaded
	 * @param properties
	 * @throws SORASCSException
	 */
	@Override
	public void uploadDirectory(String parent, String name, DataHandler data,
			Properties properties) throws SORASCSException {
		log.info("Attempting to upload " + parent+"/"+name + " as a directory");
		checkUserValidity(properties);
		// The parent must be writable by the caller; the resolved directory it returns is the base
		// for the new directory, its metadata and the later traversal.
		File parentDir = checkFileAccess(parent, properties, PermissionsT.WRITE);
		File file = new File(parentDir, name);
		// Flag whether we're adding a new file or changing an existing one.
		boolean fileExists = file.exists();
		// Starts as the target directory alone and is replaced after extraction by the set of
		// paths that get registered with the project.
		File[] files = {file};
		// Absent or unparsable values fall back to false, so the archive's first path segment is
		// kept unless the caller asks otherwise.
		boolean ignoreTopLevel = PropertiesUtilities
			.safeGetBoolean(properties, "IgnoreTopLevelDirectory", false);

		try
		{
			List<File> fileArray = new ArrayList<File>();
			Set<File> topLevelArray = new HashSet<File>();
			InputStream is = data.getInputStream();
			// A wrong content type is only logged; extraction still proceeds, and a non-zip stream
			// simply yields no entries or an IOException.
			if(!"application/zip".equals(data.getContentType()))
			{
				log.error("Data passed in is not a zip file:"+data.getContentType());
			}
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry entry;
			// The trailing separator stops a sibling from matching by prefix: with root
			// "/p/data/", "/p/data2/x" is rejected while "/p/data/x" passes.
			String canonicalRoot = file.getCanonicalPath() + File.separator;
			while((entry = zis.getNextEntry()) != null)
			{
				log.debug("Extracting: "+entry);
				byte[] zd = new byte[1024];
				String entryName = entry.getName();
				// Strip the top level directory from the entry path
				if(ignoreTopLevel)
				{
					// Example: "proj/a/b.txt" becomes "a/b.txt"; an entry with no slash keeps its
					// name.
					int slashIndex = entryName.indexOf('/');
					if(slashIndex != -1)
					{
						entryName = entryName.substring(slashIndex + 1);
					}
				}
				// Built from the absolute path of the target plus the possibly stripped entry
				// name, so "a/b.txt" lands at <target>/a/b.txt.
				File entryFile = new File(file.getAbsolutePath()+"/"+entryName);
				// Skip entries that would be extracted outside the target directory
				if(!entry.isDirectory() && !entryFile.getCanonicalPath().startsWith(canonicalRoot))
				{
					log.error("Skipping entry outside of the target directory: "+entry);
					continue;
				}
				// Remember the top level directories of the archive
				if(name.equals("") && !ignoreTopLevel)
				{
					// Only runs when no directory name was given and top levels are kept;
					// "proj/a.txt" records <target>/proj, and the Set keeps one copy however many
					// entries share it.
					int slashIndex = entryName.indexOf('/');
					if(slashIndex != -1)
					{
						String dir1 = entryName.substring(0, slashIndex);
						topLevelArray.add(new File(file, dir1));
					}
				}
				// Directory entries create nothing themselves; folders appear only through mkdirs
				// for the files under them, so empty folders in the archive are not recreated.
				if(entry.isDirectory())
				{
					continue;
				}
				entryFile.getParentFile().mkdirs();
				// Holds only extracted regular files; it becomes the registered list when top
				// levels are stripped and no name was given.
				fileArray.add(entryFile);
				FileOutputStream fos = new FileOutputStream(entryFile);
				BufferedOutputStream des = new BufferedOutputStream(fos, 1024);
				int count;
				// read returns -1 at the end of the current entry, not of the whole archive, so
				// each file receives only its own bytes.
				while((count = zis.read(zd, 0, 1024)) != -1)
				{
					des.write(zd, 0, count);
				}
				des.flush();
				des.close();

				log.info("Adding metadata to "+entry);
				// Metadata goes in a ".mtd" folder beside the file, e.g. a/b.txt gets
				// a/.mtd/b.txt.properties.
				File mf = new File(entryFile.getParentFile(), "/.mtd/"+entryFile.getName()+".properties");
				Collection mimeTypes = MimeUtil.getMimeTypes(entryFile);
				Set<String> dirTypes = new HashSet<String>();
				// mts is a space-separated type list with a trailing space; dirTypes holds the
				// same types prefixed "set:" for merging into directory metadata.
				StringBuffer mts = new StringBuffer();
				for(Object mt: mimeTypes)
				{
					mts.append(mt.toString());
					mts.append(" ");
					dirTypes.add("set:"+mt);
				}
				Properties metaProps = new Properties();
				// Properties.setProperty rejects null values, so the request must carry
				// SORASCS.user by this point.
				metaProps.setProperty("SORASCS.user",properties.getProperty("SORASCS.user"));
				metaProps.setProperty("SORASCS.source","Upload");
				metaProps.setProperty("SORASCS.type",mts.toString());
				mf.getParentFile().mkdirs();
				FileOutputStream mos = new FileOutputStream(mf);
				metaProps.store(mos,"Meta file for "+entry);
				mos.close();

				// Add the entry's types to the metadata of every directory on its path
				String[] mfPaths = "".equals(name) ? entryName.split("/") : (name+"/"+entryName).split("/");
				File parentDir4Traversal = parentDir;
				for(String p: mfPaths)
				{
					File dFile = new File(parentDir4Traversal, p);
					// The traversal base advances only through existing directories, so each merge
					// updates the metadata of the next directory down the path.
					if(dFile.isDirectory())
					{
						Properties mProps = new Properties();
						File mFile = ldm.getMetaFile(dFile);
						mFile.getParentFile().mkdirs();
						PropertiesUtilities.safeLoadProperties(mFile, mProps);
						String types = mProps.getProperty("SORASCS.type", "");
						Set<String> existingTypes = PropertiesUtilities.string2Set(types, " ");
						// Merging through a Set means re-uploading files of the same type adds no
						// duplicate "set:" entries to a directory.
						existingTypes.addAll(dirTypes);
						mProps.setProperty("SORASCS.type", PropertiesUtilities.collectionAsString(existingTypes, " "));
						PropertiesUtilities.safeStoreProperties(mFile, mProps);
						parentDir4Traversal = dFile;
					}
				}
				log.info("MetaData added to "+mf.getAbsolutePath());
			}

			if(!ignoreTopLevel)
			{
				// When no top-level folder was recorded (a name was given, or the archive held
				// only root-level files), the target directory itself is registered.
				if(topLevelArray.isEmpty())
				{
					topLevelArray.add(file);
				}
				for(File f: topLevelArray)
				{
					File metaFile = new File(parentDir, "/.mtd/"+f.getName()+".properties");
					// Existing metadata is left untouched, so updating a directory keeps its
					// original owner and source.
					if(!metaFile.exists())
					{
						Properties metaProps = new Properties();
						metaProps.setProperty("SORASCS.user",properties.getProperty("SORASCS.user"));
						metaProps.setProperty("SORASCS.source","Upload");
						metaFile.getParentFile().mkdirs();
						FileOutputStream mos = new FileOutputStream(metaFile);
						metaProps.store(mos,"Meta file for "+entry);
						mos.close();
					}
				}
				// With top levels kept, the registered paths are the top-level folders found in
				// the archive, or the target directory.
				files = topLevelArray.toArray(new File[0]);
			}
			else if(name != null && !"".equals(name))
			{
				files = new File[]{file};
			}
			else
			{
				// Top levels stripped and no name given: every extracted file is registered on its
				// own.
				files = fileArray.toArray(new File[0]);
			}

			ldm.setProjectMetaData(files, properties, LocalDataManager.ModeT.ADD);

			Map<String, String> messageMap = newMessageMap(properties);
			// The flag was read before extraction, so writing into an existing directory reports
			// DATA_UPDATED.
			messageMap.put("EVENT_TYPE", fileExists ? "DATA_UPDATED" : "DATA_ADDED");
			// Only the first registered path is reported; when several top-level folders were
			// found, which one comes first follows HashSet iteration order.
			messageMap.put("DATA_REF", LocalDataManager.makeRelative(files[0].getAbsolutePath(), properties).getPath());
			if (properties.containsKey("SORASCS.project")) {
				messageMap.put("SORASCS.project", properties.getProperty("SORASCS.project"));
			}
			String user = properties.getProperty("SORASCS.user");
			String notificationMsg = "DATA_ADDED: " + user + " added directory " + messageMap.get("DATA_REF");
			if (fileExists) {
				notificationMsg = "DATA_CHANGED: " + user + " changed directory " + messageMap.get("DATA_REF");
			}
			publishMessageMap(messageMap, user, notificationMsg);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			log.error("Upload failed",e);
			// Files extracted before the IOException stay on disk; the caller only sees the
			// wrapped SORASCSException.
			throw new SORASCSException("Could not upload the directory due to an exception",e);
		}
	}

	@Override
	public void uploadFile(String parent, String filename, DataHandler data,
			Properties properties) throws SORASCSException {
		log.info("Attempting to upload " + parent+"/"+filename);
		checkUserValidity(properties);
		File parentDir = checkFileAccess(parent, properties, PermissionsT.WRITE);
		File file = new File(parentDir, filename);
		// The file and the meta files along its path must stay inside the parent directory
		try
		{
			// Checks the target and each meta file its segments will produce. For "a/b.txt" these
			// are <parent>/.mtd/a.properties and <parent>/a/.mtd/b.txt.properties; "../x" fails on
			// the first check.
			boolean inside = isInside(parentDir, file);
			File dir = parentDir;
			for(String d: filename.split("/"))
			{
				inside = inside && isInside(parentDir, new File(dir, ".mtd/"+d+".properties"));
				dir = new File(dir, d);
			}
			if(!inside)
			{
				throw new SORASCSException("File is outside of the target directory: "+filename);
			}
		}
		catch(IOException e)
		{
			// getCanonicalPath can throw while resolving the path; that is reported as a
			// SORASCSException before anything is written.
			throw new SORASCSException("Could not resolve the path of the file: "+filename, e);
		}
		// Flag whether we're adding a new file or changing an existing one.
		boolean fileExists = file.exists();
		// Creates any intermediate folders named in a nested filename such as "a/b.txt".
		file.getParentFile().mkdirs();
		FileOutputStream fos;

		try{
			InputStream is = data.getInputStream();
			// Opening the stream creates or truncates the file, so a null input stream leaves an
			// empty file behind.
			fos = new FileOutputStream(file);
			/* Write the file data to the FileOutputStream */
			if (is != null) {
				int bytesRead;
				byte[] b = new byte[2048];
				while ((bytesRead = is.read(b)) != -1) {
					fos.write(b, 0, bytesRead);
				}
				fos.flush();
				fos.close();	
			}
			log.info("Upload successful");
			Collection mimeTypes = MimeUtil.getMimeTypes(file);

			StringBuffer mts = new StringBuffer();
			// dirMts carries the same types prefixed "set:", with a trailing space, for the
			// metadata of directories along the path.
			StringBuffer dirMts = new StringBuffer();
			for(Object mt: mimeTypes)
			{
				mts.append(mt.toString());
				mts.append(" ");
				dirMts.append("set:"+mt.toString());
				dirMts.append(" ");
			}
			String[] path = filename.split("/");
			// Walks each segment of the filename; parentDir is reassigned at the end of each step,
			// so each meta file goes into the .mtd folder of that segment's own parent, matching
			// the checked paths.
			for(String d:path)
			{
				File metaFile = new File(parentDir, ".mtd/"+d+".properties");
				metaFile.getParentFile().mkdirs();
				// A fresh Properties object overwrites each meta file. A directory on the path
				// therefore ends up with only this file's types, unlike uploadDirectory, which
				// merges them.
				Properties metaProps = new Properties();
				metaProps.setProperty("SORASCS.user",properties.getProperty("SORASCS.user"));
				metaProps.setProperty("SORASCS.source","Upload");
				File dFile = new File(parentDir, d);
			
				if(dFile.isFile())
				{
					metaProps.setProperty("SORASCS.type", mts.toString());
					// The categories are written into the request properties as a ';'-joined list,
					// which is how setProjectMetaData below receives them.
					Set<String> categories = ldm.findCategories(mimeTypes);
					properties.setProperty("SORASCS.additional_categories", PropertiesUtilities.collectionAsString(categories, ";"));
				}
				else if (dFile.isDirectory())
				{
					metaProps.setProperty("SORASCS.type",dirMts.toString());
				}
				FileOutputStream mos = new FileOutputStream(metaFile);
				metaProps.store(mos,"Meta file for "+filename);
				mos.close();
				log.info("MetaData added to "+metaFile.getAbsolutePath());
				parentDir = dFile;
			}

			// Registers only the uploaded file with the project in ADD mode, not the folders on
			// its path.
			ldm.setProjectMetaData(new File[]{file}, properties, LocalDataManager.ModeT.ADD);

			Map<String, String> messageMap = newMessageMap(properties);
			messageMap.put("EVENT_TYPE", fileExists ? "DATA_UPDATED" : "DATA_ADDED");
			messageMap.put("DATA_REF", LocalDataManager.makeRelative(file.getAbsolutePath(), properties).getPath());
			if (properties.containsKey("SORASCS.project")) {
				messageMap.put("SORASCS.project", properties.getProperty("SORASCS.project"));
			}
			String user = properties.getProperty("SORASCS.user");
			String notificationMsg = "DATA_ADDED: " + user + " added file " + messageMap.get("DATA_REF");
			if (fileExists) {
				notificationMsg = "DATA_CHANGED: " + user + " changed file " + messageMap.get("DATA_REF");
			}
			publishMessageMap(messageMap, user, notificationMsg);
		}
		catch(IOException e)
		{
			// Removes the target on any IOException, whether it was new or had existed before this
			// upload.
			file.delete();
			log.error("Upload failed",e);
			throw new SORASCSException("Could not upload the file due to an exception",e);
		}

	}
	private static boolean isInside(File root, File f) throws IOException {
		// Compares canonical paths with a separator appended, so the root itself does not count as
		// inside: for root /p, /p/a passes while /p and /p2/a fail.
		return f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
	}

	/**
	 * @param properties
	 * @return a new event message map holding the service reference and user
	 */
	static Map<String, String> newMessageMap(Properties properties) {
		Map<String, String> messageMap = new HashMap<String, String>();
		// SERVICE is present only when PropertiesInterceptor has set the endpoint address; USER is
		// always put, possibly with a null value, which HashMap accepts.
		if (properties.containsKey(ENDPOINT_REF)) {
			messageMap.put("SERVICE", properties.getProperty(ENDPOINT_REF));
		}
		messageMap.put("USER", properties.getProperty("SORASCS.user"));
		
		return messageMap;
	}

	@Override
	public DataHandler downloadFile(String pathToFile, Properties properties)
			throws SORASCSException {
		log.info("Attempting to download " + pathToFile);

		checkUserValidity(properties);
		// A comma-separated list of paths returns one zip holding all of them; a single path
		// returns the file itself or delegates to downloadDirectory.
		String[] files = pathToFile.split(",");
		if (files.length == 1) {
			// Downloads require WRITE permission here, the same level used by the upload methods.
			File file = checkFileAccess(files[0], properties, PermissionsT.WRITE);
			if(!file.exists())
			{
				throw new SORASCSException("File not found: "+pathToFile);
			}
			if(file.isDirectory())
			{
				return downloadDirectory(pathToFile, properties);
			}
			DataSource source = new FileDataSource(file);
			return new DataHandler(source);
		} else {
			// The whole archive is built in memory before anything is returned.
			ByteArrayOutputStream contents = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(contents);
			byte[] readBuffer = new byte[2156];
			int bytesIn = 0;
			for (String file: files) {
				File f = checkFileAccess(file, properties, PermissionsT.WRITE);
        		if(!f.exists()) {
            		throw new SORASCSException("File not found: "+file);
        		}
			    if(f.isDirectory()) {
            		FileUtils.zipDir(f, zos, ldm.noMetaData);
        		} else {
            		FileInputStream fis = null;
					try {
						fis = new FileInputStream(f);
		            	// Plain files are stored under their base name only, so two selected files
		            	// with the same name make putNextEntry throw a ZipException, which
		            	// surfaces as "Could not zip up the file".
		            	ZipEntry anEntry = new ZipEntry(f.getName());
		            	zos.putNextEntry(anEntry);
		            	while((bytesIn = fis.read(readBuffer)) != -1)
		            	{
		            		zos.write(readBuffer, 0, bytesIn);
		            	}
		            	// putNextEntry closes the previous entry itself, so no explicit closeEntry
		            	// is needed between files.
		            	fis.close();
					} catch (Exception e) {
						e.printStackTrace();
						IOUtils.closeQuietly(fis);
						throw new SORASCSException("Could not zip up the file: "+file, e);
					}
        		}
			}
			try {
				// A failure while closing the zip is only printed; the bytes collected so far are
				// still returned.
				zos.flush();
				zos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			ByteArrayDataSource source = new ByteArrayDataSource(contents.toByteArray());
			// Marks the result as a zip, the content type uploadDirectory expects from incoming
			// archives.
			source.setType("application/zip");
			return new DataHandler(source);
		}
	}

	@Override
	public DataHandler downloadDirectory(String pathToDirectory,
			Properties properties) throws SORASCSException {
		log.info("Attempting to download " + pathToDirectory);
		checkUserValidity(properties);
		// Like downloadFile, this requires WRITE permission on the directory.
		File file = checkFileAccess(pathToDirectory, properties, PermissionsT.WRITE);
		if(!file.exists())
		{
			throw new SORASCSException("Directory not found: "+pathToDirectory);
		}
		if(file.isDirectory())
		{
			try {
				ByteArrayOutputStream contents = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(contents);
				FileUtils.zipDir(file, zos, ldm.noMetaData);
				zos.flush();
				zos.close();
				ByteArrayDataSource source = new ByteArrayDataSource(contents.toByteArray());
				source.setType("application/zip");
				return new DataHandler(source);
			} catch (IOException e) {
				throw new SORASCSException("Could not zip up the contents of the directory: "+pathToDirectory, e);
			}
		}
		// Reached only when the path exists but is a regular file.
		throw new SORASCSException("Path does not point to a directory...use downloadFile interface instead");
	}
	private File checkFileAccess(String pathToDirectory, Properties properties,
			PermissionsT permissions) throws SORASCSException {
		return ldm.checkFileAccess(pathToDirectory, properties, permissions);
	}

	/**
	 * Data deletion goes through the same LocalDataManager call as deleteProject, with the given
	 * path as the name.
	 */
	public void delete(String path, Properties properties) throws SORASCSException {
		log.info("Attempting to delete: " + path);
		checkUserValidity(properties);
		ldm.deleteProject(path, properties);
	}

	@Override
	public Properties getMetaData(String path, Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		return ldm.getMetaData(path, properties, true);
	}

	@Override
	public void setMetaData(String path, Properties metaData,
			Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.setMetaData(path, metaData, properties);
	}

	@Override
	public String getType(String path, Properties properties) throws SORASCSException {
		// getMetaData runs the user check. For files, the first four characters are removed
		// whenever "set:" appears and the value is longer than 3, so "set:text/plain " becomes
		// "text/plain "; directory types are returned unchanged.
		String type = this.getMetaData(path, properties).getProperty("SORASCS.type");
		File f = ldm.checkFileAccess(path, properties, PermissionsT.READ);
		if(!f.isDirectory())
		{
			if(type != null)
			{
				if(type.length() > 3 && type.contains("set:"))
				{
					type = type.substring(4);
				}
			}
		}
		return type;
	}

	@Override
	public void setType(String path, String type, Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.setType(path, type, properties);
	}

	@Override
	public void setOwner(String path, String owner, Properties properties)
			throws SORASCSException {
		checkUserValidity(properties);
		ldm.setOwner(path, owner, properties);
	}

	@Override
	public String getOwner(String path, Properties properties)
			throws SORASCSException {
		// Needs no separate user check, because getMetaData performs it.
		return this.getMetaData(path, properties).getProperty("SORASCS.user");
	}

	@Override
	public void setSource(String path, String source, Properties properties)
			throws SORASCSException {
		checkUserValidity(properties);
		ldm.setSource(path, source, properties);
	}

	@Override
	public String getSource(String path, Properties properties)
			throws SORASCSException {
		return this.getMetaData(path, properties).getProperty("SORASCS.source");
	}
	
	@Override
	public String[] getProjects(Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		// The remaining operations follow one pattern: validate the user, then delegate to the
		// shared LocalDataManager with the same arguments.
		return ldm.getProjects(properties);
	}
	@Override
	public void newProject(String name, Properties properties) throws SORASCSException {
		System.out.println("In newProject");
		try
		{
			checkUserValidity(properties);
			ldm.newProject(name, properties);
		}
		catch(SORASCSException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			throw new RuntimeException(t);
		}
	}

	@Override
	public void deleteProject(String name, Properties properties) throws SORASCSException {
		// Removes the project key from the caller's Properties object itself before validation and
		// deletion run.
		if (properties.containsKey("SORASCS.project")) {
			properties.remove("SORASCS.project");
		}
		checkUserValidity(properties);
		ldm.deleteProject(name, properties);
	}

	@Override
	public void renameProject(String name, String newName, Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.renameProject(name, newName, properties);
	}

	@Override
	public void copyProject(String name, String copyName,
			Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.copyProject(name, copyName, properties);
	}

	@Override
	public void addDataToProject(String project, String path, Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.addDataToProject(project, path, properties);
	}

	@Override
	public void removeDataFromProject(String project, String path, Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.removeDataFromProject(project, path, properties);
	}

	@Override
	public String[] getProjectData(String project, Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		return ldm.getProjectData(project, properties);
	}

	@Override
	public String[] getProjectCategories(String project, Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		return ldm.getProjectCategories(project, properties);
	}
    
    @Override
    public String[] getDataForCategory(String project, String category, Properties properties) throws SORASCSException {
        checkUserValidity(properties);
        return ldm.getDataForCategory(project, category, properties);
    }
    
    @Override
    public Properties[] getDataForCategoryAsMetaData(String project, String category, Properties properties) throws SORASCSException {
        checkUserValidity(properties);
        return ldm.getDataForCategoryAsMetaData(project, category, properties);
    }
    
    @Override
    public void newCategory(String project, String category, Properties properties) throws SORASCSException {
        checkUserValidity(properties);
        ldm.newCategory(project, category, properties);
    }
    
    @Override
    public void dropCategory(String project, String category, Properties properties) throws SORASCSException {
        checkUserValidity(properties);
        ldm.dropCategory(project, category, properties);
    }
    
    @Override
    public void renameCategory(String project, String oldName, String newName, Properties properties) throws SORASCSException {
        checkUserValidity(properties);
        ldm.renameCategory(project, oldName, newName, properties);
    }

	@Override
	public Properties getMimeMappings() {
		// Delegates without a user check, so it needs no request properties.
		return ldm.getMimeMappings();
	}

	@Override
	public void renameData(String path, String newName, Properties properties)
			throws SORASCSException {
		checkUserValidity(properties);
		ldm.renameData(path, newName, properties);
	}
	
	@Override
	public void addServiceToProject(String project, String serviceRef, Properties properties)  throws SORASCSException {
        checkUserValidity(properties);
        ldm.addServiceToProject(project, serviceRef, properties);
		
	}
	
	@Override
	public void removeServiceFromProject(String project, String serviceRef, Properties properties)  throws SORASCSException {
        checkUserValidity(properties);
        ldm.removeServiceFromProject(project, serviceRef, properties);
	}
	
	@Override
	public Properties[] getServicesForProject(String project, Properties properties)  throws SORASCSException {
        checkUserValidity(properties);
        return ldm.getServicesForProject(project, properties);
	}

	@Override
	public void createNewType(String name, String mimetype, Properties properties) throws SORASCSException
	{
        checkUserValidity(properties);
        ldm.createNewType(name, mimetype, properties);
	}

	@Override
	public void grantAccessToProject(String project, String user,
			Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.grantAccessToProject(project, user, properties);
	}

	@Override
	public void revokeAccessToProject(String project, String user,
			Properties properties) throws SORASCSException {
		checkUserValidity(properties);
		ldm.revokeAccessToProject(project, user, properties);
		
	}

	@Override
	public String[] projectSharedWith(String project, Properties properties)
			throws SORASCSException {
		checkUserValidity(properties);
		return ldm.projectSharedWith(project, properties);
	}
	
}
