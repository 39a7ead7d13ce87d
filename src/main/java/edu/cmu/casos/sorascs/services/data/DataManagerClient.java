/*
 * Gives callers one client for SORASCS data operations, forwarding file, directory, metadata,
 * project and category calls either to a remote IDataManager web-service proxy or to a single
 * in-process LocalDataManager. Proxies are built with Apache CXF and cached per endpoint URL in a
 * static map that every instance shares. Downloads copy server data into a local workspace and
 * record each copy as a FileInfo held under two keys, the local absolute path and the server path.
 * A later close() finds that record, uploads the copy again if it changed after download, deletes
 * it and writes metadata. For untracked files that carry a source, close() instead registers
 * project and category metadata locally and publishes a DATA_ADDED event, so the expected order is
 * download or getAsLocalFile, optionally useFile, then close.
 */
package edu.cmu.casos.sorascs.services.data;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.events.SORASCSEventPublisher;
import edu.cmu.casos.sorascs.services.client.HistoryServiceClient;
import edu.cmu.casos.sorascs.services.history.HistoryService;
import edu.cmu.casos.sorascs.util.FileUtils;
import edu.cmu.casos.sorascs.util.PropertiesUtilities;

import eu.medsea.mimeutil.MimeType;
import eu.medsea.mimeutil.MimeUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;

import org.apache.axiom.attachments.ByteArrayDataSource;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

public class DataManagerClient implements IDataService {

    /**
     * Set once in the static initializer below; stays null if the composed URL is malformed, and
     * that null is what getHistoryService then hands to HistoryServiceClient.
     */
    private static URL HISTORY_URL;
    /**
     * Built lazily by getHistoryService; if construction fails the field stays null, so the next
     * call tries again.
     */
    private static HistoryServiceClient HISTORY_SVC = null;
    /**
     * One instance shared by all DataManagerClient objects, created on first use by
     * getLocalDataManager.
     */
    private static IDataManager localDataManager = null;

    static {
        String server = null;
        try {
            // First check if server is specified via a system property
            server = System.getProperty("SORASCS_SERVER");
            if (server == null) {
                // Next check if server is specified via an environment variable
                server = System.getenv("SORASCSSERVER");
            }
            if (server == null) {
                // Next just assume it's running on port 8080
                server = "http://localhost:8080";
            }
            HISTORY_URL = new URL(server + "/sorascs/HistoryService?wsdl");
        } catch (MalformedURLException e) {
            HISTORY_URL = null;
        }
        // Registering the magic-number detector makes MimeUtil.getMimeTypes in uploadFile inspect
        // file contents rather than relying on the name alone.
        MimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
    }

    /**
     * Returns a fresh port from the cached client on each call, or null when the client cannot be
     * built; a failed build is not cached.
     */
    public static HistoryService getHistoryService() {
        if (HISTORY_SVC == null) {
            try {
                HISTORY_SVC = new HistoryServiceClient(HISTORY_URL, "HistoryService");
            } catch (SORASCSException e) {
                return null;
            }
        }
        return HISTORY_SVC.getPort();
    }

    /**
     * Proxy cache keyed by endpoint URL and shared by every instance, so two clients pointed at
     * the same URL reuse one proxy and its HTTP settings.
     */
    private static Map<URL, IDataManager> dataManagers = new HashMap<URL, IDataManager>();

    /**
     * Looks up the proxy for this instance's url and, on a miss, builds one with MTOM enabled so
     * DataHandler payloads travel as binary attachments, caches it, then replaces its HTTP conduit
     * policy.
     */
    IDataManager getDataManager() {
        IDataManager dataManager = dataManagers.get(url);
        if (dataManager == null) {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("mtom-enabled", true);

            JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
            factory.setServiceClass(IDataManager.class);
            factory.setAddress(url.toString());
            factory.setProperties(props);
            dataManager = (IDataManager) factory.create();
            // The cached object is the same proxy whose conduit is configured below, so the policy
            // applies to every later caller of this URL.
            dataManagers.put(url, dataManager);
            Client clientCxf = ClientProxy.getClient(dataManager);

            // get the conduit: basically the http layer coming out
            HTTPConduit conduit = (HTTPConduit) clientCxf.getConduit();
            // new policy without timeouts and with chunking allowed
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            httpClientPolicy.setConnectionTimeout(0);
            httpClientPolicy.setReceiveTimeout(0);
            httpClientPolicy.setAllowChunking(true);
            conduit.setClient(httpClientPolicy);
        }
        return dataManager;
    }

    /**
     * Lazily creates the shared LocalDataManager used for absolute paths and for project lookups
     * in close().
     */
    static IDataManager getLocalDataManager() {
        if (localDataManager == null) {
            localDataManager = new LocalDataManager();
        }
        return localDataManager;
    }

    /**
     * Endpoint of the remote data manager for this instance; it is the key into dataManagers and
     * supplies protocol, host and port for SORASCS.server in getAsLocalFile.
     */
    private URL url;

    /**
     * Record of one server item copied to the local workspace: serverFile and clientFile link the
     * two locations, lastModified is the local timestamp taken when the copy was made and is
     * compared in close(), properties are reused for the upload and metadata calls in close(), and
     * clients is incremented by useFile.
     */
    protected static class FileInfo {
        String serverFile;
        String clientFile;
        String server;
        Properties properties;
        long lastModified;
        int clients = 0;
    }

    /**
     * Defaults to the DataManager endpoint on localhost port 8080.
     */
    public DataManagerClient() {
        try {
            url = new URL("http://localhost:8080/data/DataManager");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void setServer(String server) {
        try {
            URL url = new URL(server);
            server = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort();
            String path = url.getPath();
            while (path.startsWith("/") || path.startsWith("\\")) {
                path = path.substring(1);
            }
            if (path.isEmpty()) {
                path = "data/DataManager";
            }
            this.url = new URL(server + "/" + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null location selects the same localhost default as the no-argument constructor.
     */
    public DataManagerClient(String serverLocation) {
        if (serverLocation != null) {
            setServer(serverLocation);
        } else {
            try {
                url = new URL("http://localhost:8080/data/DataManager");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * localFileMap is keyed by the absolute local path and globalFileMap by the server path;
     * downloads put the same FileInfo instance under both keys, and close() removes both entries
     * together.
     */
    protected Map<String, FileInfo> localFileMap = new HashMap<String, FileInfo>();
    protected Map<String, FileInfo> globalFileMap = new HashMap<String, FileInfo>();

    public void uploadFile(String sorascsLocation, String sorascsFilename, String localPath, Properties properties)
            throws SORASCSException {
        File f = new File(localPath);
        uploadFile(sorascsLocation, sorascsFilename, f, properties);
    }

    /**
     * Detects the content type from the file's bytes, takes the first detected type and installs a
     * one-line type map so the FileDataSource reports that type for this file's extension; the
     * DataHandler then carries the file and its type to the remote uploadFile.
     */
    public void uploadFile(String sorascsLocation, String sorascsFilename, File f, Properties properties)
            throws SORASCSException {

        Collection mimeTypes = MimeUtil.getMimeTypes(f);

        FileDataSource source = new FileDataSource(f);
        MimetypesFileTypeMap map = new MimetypesFileTypeMap();
        MimeType mimeType = (MimeType) mimeTypes.iterator().next();
        // The entry uses the mime.types form "type extension", e.g. "text/plain txt".
        map.addMimeTypes(mimeType + " " + MimeUtil.getExtension(f));
        source.setFileTypeMap(map);
        DataHandler data = new DataHandler(source);
        getDataManager().uploadFile(sorascsLocation, sorascsFilename, data, properties);
    }

    public void uploadDirectory(String sorascsLocation, String sorascsName, String localPath, Properties properties)
            throws IOException, SORASCSException {
        File f = new File(localPath);
        uploadDirectory(sorascsLocation, sorascsName, f, properties);
    }

    /**
     * Three cases: a directory with ds_dir_toZip set to anything other than "true" is sent file by
     * file; any other directory is zipped in memory and sent as one archive; a plain file whose
     * name ends in "zip" is sent as an archive unchanged, and any other plain file sends nothing.
     */
    public void uploadDirectory(String sorascsLocation, String sorascsName, File dir, Properties properties)
            throws IOException, SORASCSException {
        if (dir.isDirectory()) {
            // Boolean.parseBoolean is true only for "true" in any case, so values such as "false",
            // "no" or "0" all select per-file upload, while a missing property selects zipping.
            if ((properties.getProperty("ds_dir_toZip") != null)
                    && (!Boolean.parseBoolean(properties.getProperty("ds_dir_toZip")))) {
                // Only the directory's immediate entries are listed; each goes to uploadFile, e.g.
                // a.txt in a directory named "data" is sent as location "data/" with name "a.txt".
                File[] files = dir.listFiles();
                for (File f : files) {
                    uploadFile(sorascsName + "/", f.getName(), f, properties);
                }
            } else {
                // The whole archive is built in memory; the stream is closed before toByteArray
                // because closing writes the zip's final directory records, without which the
                // bytes would not form a complete archive.
                ByteArrayOutputStream contents = new ByteArrayOutputStream();
                ZipOutputStream zos = new ZipOutputStream(contents);
                FileUtils.zipDir(dir, zos);
                zos.flush();
                zos.close();

                ByteArrayDataSource source = new ByteArrayDataSource(contents.toByteArray());
                // The explicit zip type lets the server treat the payload as an archive;
                // downloadDirectory checks for the same content type on data coming back.
                source.setType("application/zip");
                DataHandler handler = new DataHandler(source);

                getDataManager().uploadDirectory(sorascsLocation, sorascsName, handler, properties);
            }

        } else {
            // The suffix test has no dot, so a name like "foozip" also qualifies.
            if (dir.getName().endsWith("zip")) {
                FileDataSource source = new FileDataSource(dir);
                DataHandler handler = new DataHandler(source);
                getDataManager().uploadDirectory(sorascsLocation, sorascsName, handler, properties);
            }
        }
    }

    /**
     * Remote data is returned as the DataHandler's stream and local data as a FileInputStream on
     * the localized path; in both cases the caller is responsible for closing the stream.
     */
    public InputStream downloadFileAsStream(String pathToFile, Properties properties)
            throws SORASCSException, IOException {
        // Only the system property is consulted here, read on every call, unlike the static
        // initializer, which also checks the environment.
        String server = System.getProperty("SORASCS_SERVER");
        if (onRemoteServer(properties, server)) {
            DataHandler handler = getDataManager().downloadFile(pathToFile, properties);
            return handler.getInputStream();
        } else {
            String local = FileUtils.localizeFilename(pathToFile, properties);
            return new FileInputStream(local);
        }
    }

    /**
     * Returns the local path of a server file: a path already in globalFileMap returns its earlier
     * copy without contacting the server; for a remote server the file is copied into the
     * workspace, or just created as a placeholder when marked as output, then recorded; for a
     * local server the path is only localized.
     */
    public String downloadFile(String sorascsPathToFile, Properties properties)
            throws SORASCSException, IOException {
        String server = System.getProperty("SORASCS_SERVER");

        FileInfo fi = globalFileMap.get(sorascsPathToFile);

        if (fi != null) {
            return fi.clientFile;
        } else {
            if (onRemoteServer(properties, server)) {
                File tempWorkspace = getLocalWorkspace();
                // The server path is reproduced under the workspace, e.g. "proj/data/a.xml"
                // becomes <workspace>/proj/data/a.xml; parent directories are created first
                // because FileOutputStream fails when they are missing.
                File outfile = new File(tempWorkspace, sorascsPathToFile);
                outfile.getParentFile().mkdirs();
                // if the file was destined as an output file, do not actually
                // download anything, just ensure the file exists.
                // if it did not exist before, create it as file by default or
                // as directory when set
                if ((properties.getProperty("ds_file_direction") == null)
                        || (!"output".equalsIgnoreCase(properties.getProperty("ds_file_direction")))) {
                    // The local file is created or truncated before the remote call, so it exists
                    // even if the download then fails.
                    FileOutputStream out = new FileOutputStream(outfile);
                    DataHandler handler = getDataManager().downloadFile(sorascsPathToFile, properties);
                    InputStream is = handler.getInputStream();
                    // Copies in 2048-byte blocks until read returns -1, writing only the count
                    // actually read each time.
                    byte b[] = new byte[2048];
                    int br;
                    while (true) {
                        br = is.read(b);
                        if (br != -1) {
                            out.write(b, 0, br);
                        } else {
                            break;
                        }
                    }
                    out.flush();
                    out.close();
                    is.close();
                } else {
                    // The direction and type hints are removed from the caller's own Properties,
                    // so they apply only to this call and the caller sees them gone.
                    properties.remove("ds_file_direction");
                    String fileType = properties.getProperty("ds_file_type");
                    // A placeholder is made only when ds_file_type is set and nothing exists yet:
                    // "file" in any case creates an empty file and any other value creates a
                    // directory.
                    if ((fileType != null) && (!outfile.exists())) {
                        if ("file".equalsIgnoreCase(fileType)) {
                            outfile.createNewFile();
                        } else {
                            outfile.mkdir();
                        }
                        properties.remove("ds_file_type");
                    }
                }
                String localFile = outfile.getAbsolutePath();

                fi = localFileMap.get(sorascsPathToFile);
                if (fi == null) {
                    fi = new FileInfo();
                    fi.clientFile = localFile;
                    fi.serverFile = sorascsPathToFile;
                    fi.server = server;
                    // Taken after the file is written or created, so close() re-uploads only if
                    // the copy is changed after this point.
                    fi.lastModified = outfile.lastModified();
                    fi.properties = new Properties();
                    // "force" contains no "localhost", so when these properties are reused
                    // onRemoteServer treats them as remote through the SORASCS.server check.
                    fi.properties.setProperty("SORASCS.server", server == null ? "force" : server);
                    // Properties.setProperty rejects a null value with NullPointerException, so
                    // the caller's properties must contain SORASCS.user here.
                    fi.properties.setProperty("SORASCS.user", properties.getProperty("SORASCS.user"));
                    localFileMap.put(localFile, fi);
                    globalFileMap.put(sorascsPathToFile, fi);
                }
                // An explicit non-true ds_dir_toZip is kept on the record so close() uploads a
                // directory entry by entry, and it is removed from the caller's properties.
                if ((properties.getProperty("ds_dir_toZip") != null)
                        && (!Boolean.parseBoolean(properties.getProperty("ds_dir_toZip")))) {
                    fi.properties.setProperty("ds_dir_toZip", "false");
                    properties.remove("ds_dir_toZip");
                }
                return localFile;
            } else {
                // Local servers get no copy and no record, so a later close() on this path takes
                // the untracked branch.
                return FileUtils.localizeFilename(sorascsPathToFile, properties);
            }
        }
    }

    /**
     * Asks the server for the directory as a zip, extracts every entry into the workspace root by
     * its entry name, records the result like downloadFile does and returns
     * <workspace>/<sorascsPath>; a cached record short-circuits all of this.
     */
    public String downloadDirectory(String sorascsPath, Properties properties)
            throws SORASCSException, IOException {
        String server = System.getProperty("SORASCS_SERVER");

        FileInfo fi = globalFileMap.get(sorascsPath);

        if (fi != null) {
            return fi.clientFile;
        } else {
            if (onRemoteServer(properties, server)) {
                DataHandler handler = getDataManager().downloadDirectory(sorascsPath, properties);
                // The content type must match exactly; any other type raises SORASCSException.
                if (handler.getContentType().equals("application/zip")) {
                    File workspace = getLocalWorkspace();

                    ZipEntry entry;
                    ZipInputStream zis = new ZipInputStream(handler.getInputStream());
                    while ((entry = zis.getNextEntry()) != null) {
                        byte[] zd = new byte[1024];
                        File entryFile = new File(workspace, entry.getName());
                        // Checked before any directory or file is created for the entry, so a
                        // rejected name writes nothing.
                        ensureInsideDirectory(workspace, entryFile, entry.getName());
                        if (entry.isDirectory()) {
                            entryFile.mkdirs();
                            continue;
                        }
                        // Parents are created for file entries too, since an archive need not list
                        // its directory entries before the files inside them.
                        entryFile.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(entryFile);
                        BufferedOutputStream des = new BufferedOutputStream(fos);
                        int count;
                        while ((count = zis.read(zd, 0, 1024)) != -1) {
                            des.write(zd, 0, count);
                        }
                        des.flush();
                        des.close();
                    }

                    File local = new File(workspace, sorascsPath);
                    String localFile = local.getAbsolutePath();

                    fi = localFileMap.get(sorascsPath);
                    if (fi == null) {
                        fi = new FileInfo();
                        fi.clientFile = localFile;
                        fi.serverFile = sorascsPath;
                        fi.server = server;
                        fi.lastModified = local.lastModified();
                        fi.properties = new Properties();
                        fi.properties.setProperty("SORASCS.server", server == null ? "force" : server);
                        fi.properties.setProperty("SORASCS.user", properties.getProperty("SORASCS.user"));
                        localFileMap.put(localFile, fi);
                        globalFileMap.put(sorascsPath, fi);
                    }

                    return localFile;
                } else {
                    throw new SORASCSException("Internal error: downloaded directory is not a zip file");
                }
            } else {
                return FileUtils.localizeFilename(sorascsPath, properties);
            }
        }
    }

    /**
     * Canonicalizes both paths, resolving ".." and symbolic links, and requires the entry to lie
     * under the base; e.g. base /w and entry "../x" resolve to /x and throw, while /w2/x is
     * rejected too because Path.startsWith compares whole name components.
     */
    private static void ensureInsideDirectory(File baseDir, File target, String name) throws IOException {
        File base = baseDir.getCanonicalFile();
        File resolved = target.getCanonicalFile();
        if (!resolved.toPath().startsWith(base.toPath())) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
    }

    private boolean onRemoteServer(Properties properties, String server) {
        return PropertiesUtilities.safeGetBoolean(properties, "force", false)
                || (properties.containsKey("SORASCS.server") && !properties.getProperty("SORASCS.server").contains("localhost"))
                || ((server != null) && !server.contains("localhost"));
    }

    /**
     * Uses the system property sorascs.workspace when set, otherwise a fixed default, and creates
     * the directory when missing.
     */
    public File getLocalWorkspace() {
        String localWS = System.getProperty("sorascs.workspace");
        if (localWS == null) {
            localWS = "C:/SORSACS/temp";
        }
        File tmpWorkspace = new File(localWS);
        if (!tmpWorkspace.exists()) {
            tmpWorkspace.mkdirs();
        }
        return tmpWorkspace;
    }

    /**
     * An absolute path is handled by the local manager and a relative one by the remote proxy;
     * setMetaData, getType, setType, setOwner, getOwner, setSource and getSource below route the
     * same way.
     */
    public Properties getMetaData(String sorascsPath, Properties properties) throws SORASCSException {
        File f = new File(sorascsPath);
        if (f.isAbsolute()) {
            return getLocalDataManager().getMetaData(sorascsPath, properties);
        }
        return getDataManager().getMetaData(sorascsPath, properties);
    }

    public void setMetaData(String path, Properties metaData, Properties properties) throws SORASCSException {
        File f = new File(path);
        if (f.isAbsolute()) {
            getLocalDataManager().setMetaData(path, metaData, properties);
            return;
        }
        getDataManager().setMetaData(path, metaData, properties);
    }

    public String getType(String path, Properties properties) throws SORASCSException {
        File f = new File(path);
        if (f.isAbsolute()) {
            return getLocalDataManager().getType(path, properties);
        }
        return getDataManager().getType(path, properties);
    }

    public void setType(String path, String type, Properties properties) throws SORASCSException {
        File f = new File(path);
        if (f.isAbsolute()) {
            getLocalDataManager().setType(path, type, properties);
            return;
        }
        getDataManager().setType(path, type, properties);
    }

    /**
     * Clears the cached mime map first so the next getMimeMappings call fetches a map that
     * includes the new type.
     */
    public void createNewType(String name, String mimetype, Properties properties) throws SORASCSException {
        mimemap = null;
        if (getDataManager() == null) {
            getLocalDataManager().createNewType(name, mimetype, properties);
        } else {
            getDataManager().createNewType(name, mimetype, properties);
        }
    }

    public void setOwner(String path, String owner, Properties properties) throws SORASCSException {
        File f = new File(path);
        if (f.isAbsolute()) {
            getLocalDataManager().setOwner(path, owner, properties);
            return;
        }
        getDataManager().setOwner(path, owner, properties);
    }

    public String getOwner(String path, Properties properties) throws SORASCSException {
        File f = new File(path);
        if (f.isAbsolute()) {
            return getLocalDataManager().getOwner(path, properties);
        }
        return getDataManager().getOwner(path, properties);
    }

    public void setSource(String path, String source, Properties properties) throws SORASCSException {
        File f = new File(path);
        if (f.isAbsolute()) {
            getLocalDataManager().setSource(path, source, properties);
            return;
        }
        getDataManager().setSource(path, source, properties);
    }

    public String getSource(String path, Properties properties) throws SORASCSException {
        File f = new File(path);
        if (f.isAbsolute()) {
            return getLocalDataManager().getSource(path, properties);
        }
        return getDataManager().getSource(path, properties);
    }

    /**
     * Turns a null array from the proxy into a zero-length array of the given component class, so
     * callers can iterate without a null check; a non-null array is returned unchanged.
     */
    static <T> T[] marshallEmptyArray(T[] input, Class clazz) {
        if (input == null) {
            return (T[]) Array.newInstance(clazz, 0);
        }
        return input;
    }

    public String[] getProjects(Properties properties) throws SORASCSException {
        return marshallEmptyArray(getDataManager().getProjects(properties), String.class);
    }

    public void newProject(String name, Properties properties) throws SORASCSException {
        getDataManager().newProject(name, properties);
    }

    public void deleteProject(String name, Properties properties) throws SORASCSException {
        getDataManager().deleteProject(name, properties);
    }

    public void renameProject(String name, String newName, Properties properties) throws SORASCSException {
        getDataManager().renameProject(name, newName, properties);
    }

    public void copyProject(String name, String copyName, Properties properties) throws SORASCSException {
        getDataManager().copyProject(name, copyName, properties);
    }

    public void addDataToProject(String project, String path, Properties properties) throws SORASCSException {
        getDataManager().addDataToProject(project, path, properties);
    }

    public void addServiceToProject(String project, String serviceRef, Properties properties)
            throws SORASCSException {
        getDataManager().addServiceToProject(project, serviceRef, properties);
    }

    public void removeDataFromProject(String project, String path, Properties properties) throws SORASCSException {
        getDataManager().removeDataFromProject(project, path, properties);
    }

    public void removeServiceFromProject(String project, String serviceRef, Properties properties)
            throws SORASCSException {
        getDataManager().removeServiceFromProject(project, serviceRef, properties);
    }

    public String[] getProjectData(String project, Properties properties) throws SORASCSException {
        return marshallEmptyArray(getDataManager().getProjectData(project, properties), String.class);
    }

    public Properties[] getServicesForProject(String project, Properties properties)
            throws SORASCSException {
        return marshallEmptyArray(getDataManager().getServicesForProject(project, properties), Properties.class);
    }

    public Properties[] getDataForCategoryAsMetaData(String project, String category, Properties properties)
            throws SORASCSException {
        return marshallEmptyArray(getDataManager().getDataForCategoryAsMetaData(project, category, properties), Properties.class);
    }

    public String[] getProjectCategories(String project, Properties properties) throws SORASCSException {
        return marshallEmptyArray(getDataManager().getProjectCategories(project, properties), String.class);
    }

    public void renameData(String path, String newName, Properties properties) throws SORASCSException {
        getDataManager().renameData(path, newName, properties);
    }

    public String[] getDataForCategory(String project, String category, Properties properties)
            throws SORASCSException {
        return marshallEmptyArray(getDataManager().getDataForCategory(project, category, properties), String.class);
    }

    public void newCategory(String project, String category, Properties properties) throws SORASCSException {
        getDataManager().newCategory(project, category, properties);
    }

    public void dropCategory(String project, String category, Properties properties) throws SORASCSException {
        getDataManager().dropCategory(project, category, properties);
    }

    public void renameCategory(String project, String oldName, String newName, Properties properties)
            throws SORASCSException {
        getDataManager().renameCategory(project, oldName, newName, properties);
    }

    public void grantAccessToProject(String project, String user, Properties properties)
            throws SORASCSException {
        getDataManager().grantAccessToProject(project, user, properties);
    }

    /**
     * The result is returned exactly as the proxy gives it, without marshallEmptyArray.
     */
    public String[] projectSharedWith(String project, Properties properties) throws SORASCSException {
        return getDataManager().projectSharedWith(project, properties);
    }

    public void revokeAccessToProject(String project, String user, Properties properties)
            throws SORASCSException {
        getDataManager().revokeAccessToProject(project, user, properties);
    }

    /**
     * Static cache of the server's mime mappings, shared by all instances and filled on first use
     * by getMimeMappings.
     */
    static Properties mimemap;

    /**
     * Without reverse entries the cached object itself is returned, so changes by the caller alter
     * the cache. With them a new Properties holds every original entry plus value-to-key pairs
     * whose value is not already a key; e.g. {"xml"="text/xml"} gains "text/xml"="xml". When
     * several keys share a value, the last one met in iteration wins.
     */
    public Properties getMimeMappings(boolean includeReverse) {
        if (mimemap == null) {
            mimemap = getDataManager().getMimeMappings();
        }

        if (includeReverse) {
            Properties reverse = new Properties();
            for (Map.Entry e : mimemap.entrySet()) {
                if (!mimemap.containsKey(e.getValue())) {
                    reverse.setProperty((String) e.getValue(), (String) e.getKey());
                }
            }

            Properties withReverse = new Properties();
            withReverse.putAll(mimemap);
            withReverse.putAll(reverse);
            return withReverse;

        } else {
            return mimemap;
        }
    }

    /**
     * Strips double quotes, then tries a file download; a SORASCSException whose message mentions
     * "directory" leads to a directory download, and if that also fails the localized path is
     * recorded as if downloaded. Any other failure returns "".
     */
    public String getAsLocalFile(String sorascsFilename, Properties parameters) {
        try {
            sorascsFilename = sorascsFilename.replace("\"", "");
            return downloadFile(sorascsFilename, parameters);
        } catch (SORASCSException e) {
            if (e.getMessage().contains("directory")) {
                try {
                    return downloadDirectory(sorascsFilename, parameters);
                } catch (SORASCSException e1) {
                    FileInfo fi = new FileInfo();
                    fi.clientFile = FileUtils.localizeFilename(sorascsFilename, parameters);
                    fi.serverFile = sorascsFilename;
                    fi.server = System.getProperty("SORASCS_SERVER");
                    // Stamped with the current time, so close() uploads this entry only if it is
                    // modified afterwards.
                    fi.lastModified = new Date().getTime();
                    fi.properties = new Properties();
                    fi.properties.setProperty("SORASCS.server",
                            url.getProtocol() + "://" + url.getHost() + ":" + url.getPort());
                    fi.properties.setProperty("SORASCS.user",
                            parameters.getProperty("SORASCS.user"));
                    localFileMap.put(fi.clientFile, fi);
                    globalFileMap.put(fi.serverFile, fi);
                    return fi.clientFile;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uploads the localized file to the root location "/" under the name as given, returning false
     * instead of throwing when the upload fails.
     */
    public boolean newFile(String localFilename, Properties parameters) {
        String filename = FileUtils.localizeFilename(localFilename, parameters);
        try {
            uploadFile("/", localFilename, new File(filename), parameters);
            return true;
        } catch (SORASCSException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Increments the user count on the record found under this key in either map; the identity
     * check avoids counting twice when both lookups return the same record.
     */
    public void useFile(String sorascsFilename, Properties properties) {
        FileInfo fi = localFileMap.get(sorascsFilename);
        if (fi != null) {
            fi.clients++;
        }
        FileInfo gfi = globalFileMap.get(sorascsFilename);
        if ((gfi != null) && (gfi != fi)) {
            gfi.clients++;
        }
    }

    /**
     * An absolute name is looked up in localFileMap, anything else in globalFileMap. A tracked
     * copy is uploaded again if it changed since download, then deleted and forgotten on success,
     * and its metadata written to the server path. For an untracked name the metadata is written
     * directly, and a non-empty SORASCS.source marks it as new data to register with a project.
     */
    @Override
    public void close(String sorascsFilename, Properties metaData, Properties properties) {
        File gf = new File(sorascsFilename);
        FileInfo fi = null;
        if (gf.isAbsolute()) {
            fi = localFileMap.get(sorascsFilename);
        } else {
            fi = globalFileMap.get(sorascsFilename);
        }


        if (fi != null) {
            File f = new File(fi.clientFile);
            // An unchanged copy is neither uploaded nor deleted, and its record stays in both
            // maps.
            if (f.lastModified() > fi.lastModified) {
                boolean uploaded = false;
                try {
                    if (f.isDirectory()) {
                        uploadDirectory("/", fi.serverFile, f, fi.properties);
                    } else {
                        File serverFile = new File(fi.serverFile);
                        // The location is the server path up to the first occurrence of the file
                        // name, e.g. "proj/data/a.xml" gives "proj/data/".
                        String parent = fi.serverFile.substring(0, fi.serverFile.indexOf(serverFile.getName()));
                        uploadFile(parent, serverFile.getName(), f, fi.properties);
                    }
                    uploaded = true;
                } catch (Exception e) {
                    System.err.println("Could not upload " + fi.clientFile + " to server. File on server will be out of date");
                    e.printStackTrace();
                } finally {
                    // The flag confines deletion and forgetting to a successful upload; after a
                    // failure the local copy and its record remain for another attempt.
                    if (uploaded) {
                        if (f.isFile()) {
                            f.delete();
                        } else {
                            FileUtils.deleteDir(f);
                        }
                        localFileMap.remove(fi.clientFile);
                        globalFileMap.remove(fi.serverFile);
                    }
                }
            }
            // Metadata is written whether or not the upload succeeded; metaData must be non-null
            // because isEmpty is called on it.
            if (!metaData.isEmpty()) {
                try {
                    setMetaData(fi.serverFile, metaData, fi.properties);
                } catch (SORASCSException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!metaData.isEmpty()) {
                try {
                    setMetaData(sorascsFilename, metaData, properties);
                } catch (SORASCSException e) {
                    e.printStackTrace();
                }
            }

            // A missing or empty SORASCS.source means nothing is registered.
            boolean created = !metaData.getProperty("SORASCS.source", "").equals("");
            if (created) {
                try {
                    Properties props = new Properties();
                    // Works on a copy so removing addToCategory does not change the caller's
                    // properties.
                    props.putAll(properties);

                    boolean addToCategory = true;
                    if (props.containsKey("addToCategory")) {
                        addToCategory = PropertiesUtilities.safeGetBoolean(props, "addToCategory", true);
                        props.remove("addToCategory");
                    }

                    String[] projects = getLocalDataManager().getProjects(properties);
                    String fn = sorascsFilename;

                    // Absolute paths are made relative by LocalDataManager and backslashes turned
                    // into "/", so the prefix tests below see the same form as project and
                    // category names.
                    if (new File(sorascsFilename).isAbsolute()) {
                        fn = LocalDataManager.makeRelative(sorascsFilename, properties).getPath();
                        fn = fn.replaceAll("\\\\", "/");
                    }

                    while (fn.startsWith("/")) {
                        fn = fn.substring(1);
                    }

                    String project = null;
                    // The first project that is a string prefix wins, and replace removes every
                    // "project/" occurrence; e.g. "proj/cat/f.xml" gives project "proj" and
                    // "cat/f.xml", then category "cat" and "f.xml".
                    for (int i = 0; (i < projects.length) && (project == null); i++) {
                        if (fn.startsWith(projects[i])) {
                            fn = fn.replace(projects[i] + "/", "");
                            project = projects[i];
                        }
                    }


                    if (project != null) {
                        props.setProperty("SORASCS.project", project);
                        String[] categories = getLocalDataManager().getProjectCategories(project, properties);
                        String category = null;
                        for (int i = 0; (i < categories.length) && (category == null); i++) {
                            if (fn.startsWith(categories[i])) {
                                fn = fn.replace(categories[i] + "/", "");
                                category = categories[i];
                            }
                        }
                        // The category is attached only when one matched and addToCategory did not
                        // turn it off; the project is attached whenever one matched.
                        if ((category != null) && (addToCategory)) {
                            props.setProperty("SORASCS.category", category);
                        }
                    }

                    ((LocalDataManager) getLocalDataManager()).setProjectMetaData(new File[]{gf}, props, LocalDataManager.ModeT.ADD);

                    // The event is published after the local project metadata is written;
                    // SORASCS.project is null in the message when no project prefix matched.
                    Map<String, String> messageMap = new HashMap<>();
                    messageMap.put("EVENT_TYPE", "DATA_ADDED");
                    messageMap.put("DATA_REF", sorascsFilename);
                    messageMap.put("USER", properties.getProperty("SORASCS.user"));
                    messageMap.put("SORASCS.project", project);

                    SORASCSEventPublisher.publish(messageMap);

                } catch (SORASCSException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only when the factory's configured service is a DataManagerClient; it then scans the
     * given client's categories for an exact match and creates the category if none is found.
     */
    public static void ensureSimulationsCategory(Properties props, String project, String category,
            DataManagerClient dmc) throws SORASCSException {
        IDataService dataService = new DataServiceFactory().getDataService();

        if (dataService instanceof DataManagerClient) {
            String[] categories = dmc.getProjectCategories(project, props);

            boolean hasCategory = false;
            for (int i = 0; (i < categories.length) && (!hasCategory); i++) {
                if (category.equals(categories[i])) {
                    hasCategory = true;
                }
            }
            if (!hasCategory) {
                dmc.newCategory(project, category, props);
            }
        }
    }

    /**
     * Builds output metadata from props, adds SORASCS.type and hands it to close() on the
     * factory's service, which, for this class, uploads a changed copy and writes the metadata as
     * close() describes.
     */
    public static void writeMetaData(String filePath, String sorascsType, Properties props, DataManagerClient dmc) {
        Properties mtdProps = new Properties();
        PropertiesUtilities.addOutputMetaData(mtdProps, props);
        mtdProps.setProperty("SORASCS.type", sorascsType);
        new DataServiceFactory().getDataService().close(filePath, mtdProps, props);
    }

}
