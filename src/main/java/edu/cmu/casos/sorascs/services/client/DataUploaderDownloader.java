package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.data.IDataManager;
import edu.cmu.casos.sorascs.util.FileUtils;

import eu.medsea.mimeutil.MimeType;
import eu.medsea.mimeutil.MimeUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;

import org.apache.axiom.attachments.ByteArrayDataSource;

/**
 * Client-side wrapper around the DataManager web service, moving files and directories between
 * local disk and the server.
 */
public class DataUploaderDownloader {
	
	protected static class DMC extends SORASCSSvcClient<IDataManager>{

		public DMC(URL wsdlDocumentLocation, String svc)
				throws SORASCSException {
			super(wsdlDocumentLocation, svc);
		}

		@Override
		public IDataManager getPort() {
			return getService().getPort(getServicePort(), IDataManager.class);
		}
	}
	private DMC m_dmc;
	
	public DataUploaderDownloader(String server) throws MalformedURLException, SORASCSException{
		// The endpoint is always plain HTTP on port 8080; server should be a bare host name, since
		// it is spliced between the scheme and the port.
		m_dmc=new DMC(new URL("http://"+server+":8080/data/DataManager?wsdl"),"IDataManager");
	}
	
	public void uploadDirectory(String sorascsLocation, String sorascsName, File dir, Properties properties) throws IOException, SORASCSException{
		if (dir.isDirectory()){
	        // Unless ds_dir_toZip is set to false, the entire folder is zipped
			if ((properties.getProperty("ds_dir_toZip") != null && !Boolean.parseBoolean(properties.getProperty("ds_dir_toZip")))){
		        // Each entry, subdirectories included, is passed to uploadFile under sorascsName
		        // plus "/"; sorascsLocation is not used on this path.
		        File[] files = dir.listFiles();
		        for (File f: files){
		        	uploadFile(sorascsName+"/",f.getName(),f, properties);
		        }
			}else {
		        // The zip is built fully in memory, so memory use grows with the size of the
		        // directory.
		        ByteArrayOutputStream contents = new ByteArrayOutputStream();
		        ZipOutputStream zos=new ZipOutputStream(contents);
		        FileUtils.zipDir(dir, zos);
		        zos.flush();
		        // Closing the zip stream writes the central directory; the byte array is
		        // incomplete before this.
		        zos.close();
		        ByteArrayDataSource source=new ByteArrayDataSource(contents.toByteArray());
		        source.setType("application/zip");
		        DataHandler handler=new DataHandler(source);
		        m_dmc.getPort().uploadDirectory(sorascsLocation,sorascsName,handler, properties);
			}
		}
		else if (dir.getName().endsWith("zip")){
	        FileDataSource source=new FileDataSource(dir);
	        DataHandler handler=new DataHandler(source);
	        m_dmc.getPort().uploadDirectory(sorascsLocation,sorascsName,handler, properties);
		}
		else
		{
			throw new SORASCSException(dir.getAbsolutePath() + " is not a directory or doesn't exist.");
		}
	}
    
    public void uploadFile(String sorascsLocation, String sorascsFilename, String localPath, Properties properties) throws SORASCSException{
    	File f=new File(localPath);
    	uploadFile(sorascsLocation,sorascsFilename,f, properties);
    }
		
    public void uploadFile(String sorascsLocation, String sorascsFilename, File f, Properties properties) throws SORASCSException{
    	if (f.exists()){
			// The first detected MIME type is registered for the file's extension, so the
			// attachment carries that content type.
			Collection mimeTypes = MimeUtil.getMimeTypes(f);
    		FileDataSource source=new FileDataSource(f);
    		MimetypesFileTypeMap map=new MimetypesFileTypeMap();
    		MimeType mimeType=(MimeType)mimeTypes.iterator().next();
    		map.addMimeTypes(mimeType + " " + MimeUtil.getExtension(f));
    		source.setFileTypeMap(map);
    		DataHandler data=new DataHandler(source);
			m_dmc.getPort().uploadFile(sorascsLocation,sorascsFilename,data, properties);
		}
		else
    		throw new SORASCSException(f.getAbsolutePath() + " does not exist.");
    }

	/**
	 * The server must answer with an application/zip attachment; its entries are unpacked under
	 * localPath.
	 */
	public void downloadDirectory(String sorascsPath, String localPath, Properties properties) throws SORASCSException, IOException {
		DataHandler handler=m_dmc.getPort().downloadDirectory(sorascsPath, properties);
		if (handler.getContentType().equals("application/zip")){
			File workspace=new File(localPath);
			String workspacePath=workspace.getCanonicalPath();
			// The trailing separator keeps a sibling directory sharing the same prefix from
			// passing the startsWith check.
			if (!workspacePath.endsWith(File.separator)) workspacePath=workspacePath+File.separator;
			ZipInputStream zis=new ZipInputStream(handler.getInputStream());
			ZipEntry entry;
			while ((entry=zis.getNextEntry())!=null)
			{
				int count;
				byte zd[]=new byte[1024];
				File entryFile=new File(workspace,entry.getName());
				// Entries whose canonical path leaves the workspace, for example with "../", abort
				// the whole download.
				if (!entryFile.getCanonicalPath().startsWith(workspacePath)) {
					zis.close();
					throw new SORASCSException("Zip entry is outside of the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				// Entries are written in stream order, so parent directories are created on demand
				// as well as from directory entries.
				entryFile.getParentFile().mkdirs();
				FileOutputStream fos=new FileOutputStream(entryFile);
				BufferedOutputStream des=new BufferedOutputStream(fos);
				while ((count=zis.read(zd, 0, 1024))!=-1){
					des.write(zd,0,count);
				}
				des.flush();
				des.close();
			}
		}
		else
			throw new SORASCSException("Internal error: downloaded directory is not a zip file");
	}

	/**
	 * Downloads a file to the specified localPath.
	 * @param sorascsPathToFile the path to the file remote on the server
	 * @param localPath the path to the local file
	 * @param properties if the "ds_file_direction" property is "output", nothing
	 * 	is downloaded; instead the local file or directory is created according
	 * 	to the "ds_file_type" property (e.g.: "file" - for a regular file, anything
	 * 	else - for a directory). Otherwise the file is downloaded from the server.
	 * @throws SORASCSException
	 * @throws IOException
	 */
	
    public void downloadFile(String sorascsPathToFile, String localPath, Properties properties) throws SORASCSException, IOException {
		File tempWorkspace = null;
		String fileName = "";
		// Determine the target directory and the file name from localPath
		if(localPath.endsWith(java.io.File.separator) || localPath.endsWith("/")) {
			tempWorkspace = new File(localPath);
			fileName = new File(sorascsPathToFile).getName();
		} else { 
			tempWorkspace = (new File(localPath)).getParentFile();
			// A bare file name has no parent, so the current directory is used.
			if (tempWorkspace==null) tempWorkspace = new File(".");
			fileName = (new File(localPath)).getName();
		}

		File outfile = new File(tempWorkspace,fileName);
		// Create the directory for the file in case the requested parts
		// of the path do not yet exist.
		outfile.getParentFile().mkdirs();
		
		// for the output direction nothing is downloaded
		if(properties.getProperty("ds_file_direction") != null
				&& "output".equalsIgnoreCase(
						properties.getProperty("ds_file_direction"))) {
			// create the file or folder based on type
			// Remove the direction key from properties
			properties.remove("ds_file_direction");
			// now check if the file type is defined
			String fileType = properties.getProperty("ds_file_type");
			if (fileType != null) {				
				// An existing file or folder is left alone, and then ds_file_type stays in the
				// properties.
				if (!outfile.exists()) {
					if ("file".equalsIgnoreCase(fileType)) {
						outfile.createNewFile();
					} else {
						outfile.mkdir();
					}
					properties.remove("ds_file_type");
					return;
				}
			}
		} else { // download the file from the repository

			// The local file is opened, and truncated, before the download call, so a failed call
			// leaves an empty file.
			final FileOutputStream out=new FileOutputStream(outfile);
			DataHandler dataHandler = m_dmc.getPort().downloadFile(sorascsPathToFile, properties);
			InputStream is = dataHandler.getInputStream();
			byte b[]=new byte[2048];
			int br=0;
			while ((br=is.read(b))!=-1){
				out.write(b, 0, br);
			}
			
			out.flush();
			out.close();
			is.close();
		}

	}
}
