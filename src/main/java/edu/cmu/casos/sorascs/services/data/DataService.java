/*
 * Downloads repository files from a remote portal into a local workspace over HTTP POST, counts
 * the clients using each downloaded copy, and uploads the copy back when the last client closes it
 * after a change. getAsLocalFile writes the copy and records one FileInfo under two keys. useFile
 * raises that entry's count, and close lowers it; at the last client, close compares modification
 * times to decide whether to upload. When no non-localhost server applies, or the download fails,
 * names are resolved by FileUtils.localizeFilename instead. Both maps are plain HashMaps held by
 * the one static instance.
 */
package edu.cmu.casos.sorascs.services.data;

import edu.cmu.casos.sorascs.util.FileUtils;
import edu.cmu.casos.sorascs.util.GUID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

class DataService implements IDataService {

    /**
     * Created when the class loads; getInstance hands out this field, so every caller of
     * getInstance shares the same two maps.
     */
    protected static DataService m_singleton = new DataService();

    /**
     * One downloaded copy and its bookkeeping; the same object is stored in both maps, so a change
     * made through either map is seen through the other.
     */
    protected static class FileInfo {
        String serverFile;
        String clientFile;
        String server;
        Properties properties;
        /**
         * Baseline taken right after the download; close uploads only when the file's current time
         * is strictly later.
         */
        long lastModified;
        /**
         * A new entry starts at 0, and close acts only at exactly 1, so useFile must be called
         * before close or no upload ever happens.
         */
        int clients = 0;
    }

    /**
     * Keyed by the absolute local path; close uses it when given an absolute name.
     */
    protected Map<String, FileInfo> localFileMap = new HashMap<String, FileInfo>();
    /**
     * Keyed by the repository file name; close uses it when given a relative name.
     */
    protected Map<String, FileInfo> globalFileMap = new HashMap<String, FileInfo>();


    protected DataService() {
    }

    public static DataService getInstance() {
        return m_singleton;
    }

    public void setServer(String server) {
    }

    /**
     * Returns the absolute path of the downloaded copy, or FileUtils.localizeFilename's result
     * when the remote path is not taken, the status is not 200, or anything throws. Because &&
     * binds tighter than ||, either clause alone enables the download.
     */
    public String getAsLocalFile(String filename, Properties parameters) {
        String server = System.getProperty("SORASCS_SERVER");
        // A non-localhost server in the parameters enables the remote path, and is used for the
        // URL below when the system property is unset.
        if (parameters.containsKey("SORASCS.server") && !parameters.getProperty("SORASCS.server").contains("localhost")
                || (server != null && !server.contains("localhost"))) {
            // Resolved before the try, so workspace creation happens even if the request later
            // fails.
            File tmpWorkspace = getLocalWorkspace();
            if (server == null)
                server = parameters.getProperty("SORASCS.server");
            try {
                String user = "SORASCS.user";
                String http = server + "/SoraSCSPortal/DownloadFiles";
                HttpClient client = new HttpClient();
                PostMethod post = new PostMethod(http);
                System.out.println("Calling to " + http);
                // The value is in milliseconds, a 20 second limit on connecting only.
                client.setConnectionTimeout(20000);
                post.addParameter("user", parameters.getProperty(user));
                post.addParameter("sid", parameters.getProperty("SORASCS.session"));
                post.addParameter("file", filename);

                // Any network error here lands in the catch below and falls back to the local
                // name.
                int status = client.executeMethod(post);
                if (status == HttpStatus.SC_OK) { // we were successful
                    System.out.println("Got the file");
                    InputStream input = post.getResponseBodyAsStream();

                    File outfile = new File(tmpWorkspace, filename);
                    // A name such as ../x canonicalises outside the workspace and is refused; the
                    // stream is closed first, and the thrown IOException is caught below, giving
                    // the local fallback.
                    if (!isInside(tmpWorkspace, outfile)) {
                        input.close();
                        throw new IOException("File " + filename + " is outside the workspace");
                    }
                    // Needed for names with folders, such as a/b.csv, whose parent directories may
                    // not exist yet.
                    outfile.getParentFile().mkdirs();
                    // The body is copied as raw bytes, so binary files and any charset are kept
                    // intact.
                    FileUtils.copy(input, outfile);
                    String localFile = outfile.getAbsolutePath();
                    // store it, so we send the file back at close.
                    FileInfo fi = localFileMap.get(filename);
                    if (fi == null) {
                        fi = new FileInfo();
                        fi.clientFile = localFile;
                        fi.serverFile = filename;
                        fi.server = server;
                        fi.lastModified = outfile.lastModified();
                        // we only store the server and user for the call back
                        // the rest would just be wasting memory.
                        fi.properties = new Properties();
                        fi.properties.setProperty("SORASCS.server", server);
                        String userName = parameters.getProperty(user);
                        if (userName != null)
                            fi.properties.setProperty(user, userName);
                        // Both keys point at one object, which is what lets close find it by
                        // either name.
                        localFileMap.put(localFile, fi);
                        globalFileMap.put(filename, fi);
                    }
                    // The absolute path is returned, so a later close with this string looks in
                    // localFileMap.
                    return localFile;
                } else {
                    //we failed, so return file we so can handle error locally.
                    return FileUtils.localizeFilename(filename, parameters);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // an exception happened, so return file we so can handle error locally.
                return FileUtils.localizeFilename(filename, parameters);
            }
        } else {
            return FileUtils.localizeFilename(filename, parameters);
        }
    }

    /**
     * Accepts either a local path or a repository name. The gfi != fi check stops the same object
     * being counted twice when both lookups return it.
     */
    public void useFile(String sorascsFilename, Properties properties) {
        FileInfo fi = localFileMap.get(sorascsFilename);
        if (fi != null)
            fi.clients++;
        FileInfo gfi = globalFileMap.get(sorascsFilename);
        if (gfi != null && gfi != fi)
            gfi.clients++;
    }

    /**
     * The map is chosen by the name's form: an absolute path such as /ws/a.csv uses localFileMap,
     * while proj/a.csv uses globalFileMap.
     */
    public void close(String sorascsFilename, Properties metaData, Properties properties) {
        File gf = new File(sorascsFilename);
        FileInfo fi = null;
        if (gf.isAbsolute())
            fi = localFileMap.get(sorascsFilename);
        else
            fi = globalFileMap.get(sorascsFilename);
        // A count above 1 is decremented; only when the count is exactly 1 is the entry handled,
        // and a count of 0 leaves it untouched.
        if (fi != null && fi.clients > 1)
            fi.clients--;
        else if (fi != null && fi.clients == 1) { // only true if this is the last client
            // Reset before the upload, so a failed upload still leaves the count at 0.
            fi.clients = 0;
            File f = new File(fi.clientFile);
            // An unmodified copy skips the upload and keeps its map entries with a count of 0.
            if (f.lastModified() > fi.lastModified) {
                // we have to send this back to the server.
                boolean deleteAfterSending = false;
                try {
                    FilePart filePart = f.isDirectory() ? null : new FilePart(f.getName(), f);
                    if (f.isDirectory()) {
                        // change the file to a zip.
                        String zipFile = getLocalWorkspace() + "/" + GUID.newGUID() + ".zip";
                        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
                        FileUtils.zipDir(f, zos);
                        // Closing the stream completes the archive before its size and content are
                        // read for the upload.
                        zos.close();
                        f = new File(zipFile);
                        filePart = new FilePart(f.getName(), f, "application/zip", "UTF-8");
                        deleteAfterSending = true;
                    }
                    // Uses the server stored at download time, not the properties passed to close.
                    String URL = fi.server + "/SoraSCSPortal/ProcessFileUpload.jsp";

                    HttpClient client = new HttpClient();
                    PostMethod filePost = new PostMethod(URL);
                    // Three parts: the user, the file, and a field named after the uploaded file
                    // plus _path that carries the repository path. For a directory, that name
                    // comes from the zip file.
                    Part[] parts = {new StringPart("user", fi.properties.getProperty("SORASCS.user")), filePart,
                            new StringPart(f.getName() + "_path", fi.serverFile)};
                    filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
                    client.executeMethod(filePost);

                } catch (Exception e) {
                    System.err.println("Could not upload " + fi.clientFile + " to server. File on server will be out of date");
                    e.printStackTrace();
                } finally {
                    // This runs whether the upload succeeded or threw, so the temporary zip is
                    // removed and both map entries are dropped either way.
                    if (deleteAfterSending)
                        f.delete();
                    localFileMap.remove(fi.clientFile);
                    globalFileMap.remove(fi.serverFile);
                }
            }
        }
    }

    /**
     * Uploads a locally resolved file to the server named in the caller's properties. It returns
     * false only if an exception is thrown; the HTTP status is not read.
     */
    public boolean newFile(String sorascsFilename, Properties properties) {
        try {
            // find the file locally
            String filename = FileUtils.localizeFilename(sorascsFilename, properties);
            File f = new File(filename);
            FilePart filePart = new FilePart(new File(filename).getName(), f);
            // send it to the server
            String URL = properties.getProperty("SORASCS.server") + "/SorascsPortal/ProcessFileUpload.jsp";
            HttpClient client = new HttpClient();
            PostMethod filePost = new PostMethod(URL);
            Part[] parts = {new StringPart("user", properties.getProperty("SORASCS.user")), filePart,
                    new StringPart(f.getName() + "_path", new File(sorascsFilename).getPath())};
            filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
            client.executeMethod(filePost);
        } catch (Exception e) {
            System.err.println("Could not upload " + sorascsFilename + " to server.");
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve .. and links first. The trailing separator keeps /tmp/ws2/x from
     * matching base /tmp/ws, and the base itself gives false.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Reads the sorascs.workspace system property, otherwise uses a fixed default, and creates the
     * directory when it is missing.
     */
    public File getLocalWorkspace() {
        //return workspace
        String localWS = System.getProperty("sorascs.workspace");
        if (localWS == null)
            localWS = "C:/SORSACS/temp";
        File tmpWorkspace = new File(localWS);
        if (!tmpWorkspace.exists())
            tmpWorkspace.mkdirs();
        return tmpWorkspace;
    }
}
