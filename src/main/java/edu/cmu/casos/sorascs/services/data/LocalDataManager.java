/*
 * Stores each user's data as plain files under a per-user directory of a warehouse root, which is
 * the system property sorascs.datawarehouse or else catalina.home plus /webapps. Metadata for
 * every file or directory sits in a properties file inside a sibling .mtd directory. Projects and
 * categories are directories flagged by is_project or is_category, and their member lists are
 * ':'-joined path strings. Nearly every public method first turns its path into a File through
 * checkFileAccess, which builds the location from the caller's Properties bag (user, project,
 * category, projectOwner), rejects anything outside the allowed homes, and can write project and
 * category back into that bag; the method then loads, edits and stores the .mtd file. Category
 * definitions, project access lists and custom types are also kept in a Hibernate database reached
 * through one lazily built static SessionFactory, and changes are announced as event maps through
 * SORASCSEventPublisher.
 */
package edu.cmu.casos.sorascs.services.data;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.dao.SessionFactoryUtil;
import edu.cmu.casos.sorascs.events.ISORASCSEventListener;
import edu.cmu.casos.sorascs.events.SORASCSEventPublisher;
import edu.cmu.casos.sorascs.services.data.categories.Category;
import edu.cmu.casos.sorascs.services.data.detector.ExtendableExtensionMimeDetector;
import edu.cmu.casos.sorascs.services.data.project.Project;
import edu.cmu.casos.sorascs.services.data.types.Type;
import edu.cmu.casos.sorascs.util.FileUtils;
import edu.cmu.casos.sorascs.util.PropertiesUtilities;

import eu.medsea.mimeutil.MimeType;
import eu.medsea.mimeutil.MimeUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.activation.DataHandler;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * File-backed IDataManager whose instances cache the Category table when constructed. The session
 * factory, the category filters and the type-name map are static, so every instance shares them.
 */
public class LocalDataManager implements IDataManager {


    /**
     * Lookup key for the extension detector in createNewType. It has to equal the class name
     * registered in the static block, or getMimeDetector finds nothing and no extension mapping is
     * stored.
     */
    private static final String EXT_EXTENSION_DETECTOR = "edu.cmu.casos.sorascs.services.data.detector.ExtendableExtensionMimeDetector";

    /**
     * Name of the directory beside each user's home, directly under the warehouse root, that holds
     * projects created with SORASCS.isShared. checkFileAccess also accepts it as a third root
     * after the user's and the owner's homes.
     */
    private static final String SHARED_PROJECTS = "sharedProjects";

    /**
     * Category name mapped to the regex patterns compiled from its comma-separated
     * SORASCS.category_filters in createCategory. findCategories tests MIME type strings against
     * these lists, and since the map is static every instance sees the same filters.
     */
    protected static Map<String, List<Pattern>> categoryFilters = new HashMap<String, List<Pattern>>();

    /**
     * Set to true by createCategory each time it installs a filter list for a category.
     */
    protected static boolean categoriesDirty = false;
    /**
     * Maps a MIME type string to the type name given in createNewType. Because the MIME type is
     * the key, a second createNewType call for the same MIME type is refused. getMimeMappings
     * hands out a copy of this map.
     */
    public static Map<String, String> TypeNameMap = new HashMap<String, String>();


    /**
     * Assigned only at the end of the static block, so code that runs earlier in that block cannot
     * log. Every method of the class runs after class initialisation and can use it.
     */
    static Logger log = null;
    static {

        // Registered once, when the class loads. The extension detector registered next is the one
        // createNewType later fetches by name to add new extension-to-MIME mappings.
        MimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
        MimeUtil.registerMimeDetector("edu.cmu.casos.sorascs.services.data.detector.ExtendableExtensionMimeDetector");
        MimeUtil.registerMimeDetector("edu.cmu.casos.sorascs.services.data.detector.SORASCSTextDiscrimatorDetector");


        // The listener prints to standard output each DATA_ADDED, DATA_REMOVED and DATA_UPDATED
        // event it receives, including those that delete, addDataToProject and
        // removeDataFromProject publish. All other event types pass without output.
        SORASCSEventPublisher.subscribe(new ISORASCSEventListener() {


            public void received(Map<String, String> event) {
                String type = event.get("EVENT_TYPE");
                if ("DATA_ADDED".equals(type) || "DATA_REMOVED".equals(type) ||
                        "DATA_UPDATED".equals(type)) {
                    System.out.println("----------------->" + type + ":" + event.get("DATA_REF") + "@" + event.get("SERVICE"));
                }
            }
        });

        log = Logger.getLogger("sorascs.data");
    }

    /**
     * Tells setProjectMetaData whether the given files join or leave the project's file list and
     * the category lists.
     */
    enum ModeT {
        ADD,
        REMOVE
    }


    /**
     * Accepts names that neither start with two underscores nor end in .properties; the name .mtd
     * is accepted as well. For example, data.csv and .mtd pass, while __tmp and x.properties are
     * rejected.
     */
    protected FilenameFilter noMetaData = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return (!name.startsWith("__") && !name.endsWith(".properties")) || (name.equals(".mtd") ? true : false);
        }
    };

    /**
     * The current categories from the database.
     */
    protected Map<String, Category> categories;
    protected static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Built on the first call to getSessionFactory and then reused by the constructor and by every
     * category, project and type database operation.
     */
    protected static SessionFactory sessionFactory;
    /**
     * The same character the code writes literally when it joins project_files and category_files
     * entries.
     */
    public static final String PATH_SEPARATOR = ":";


    /**
     * The null check means only the first call parses data.hibernate.cfg.xml from the classpath
     * through SessionFactoryUtil and builds the factory; later calls return the same object.
     */
    public static SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            InputStream in = LocalDataManager.class.getClassLoader().getResourceAsStream("data.hibernate.cfg.xml");
            Configuration config = (new Configuration()).configure(SessionFactoryUtil.getConfigureDoc(in));
            sessionFactory = config.buildSessionFactory();
        }
        return sessionFactory;
    }

    /**
     * Reads every Category row in one short transaction, so the database has to be reachable when
     * an instance is created. Rows are keyed by name, and a later row with a duplicate name
     * replaces the earlier one in the map.
     */
    public LocalDataManager() {
        Session session = getSessionFactory().openSession();
        Transaction transaction = session.beginTransaction();
        Query q = session.createQuery("FROM Category");
        List results = q.list();
        transaction.commit();
        session.close();

        categories = new HashMap<String, Category>();
        for (Object object : results) {
            Category cat = (Category) object;
            categories.put(cat.getName(), cat);
        }
    }

    /**
     * Adds the notification fields for user and message before publishing. delete uses this for
     * DATA_REMOVED; the project events elsewhere are published without notification fields.
     */
    private void publishMessageMap(Map<String, String> messageMap, String user, String notificationMsg) {
        SORASCSEventPublisher.addNotificationProps(messageMap, user, notificationMsg);
        SORASCSEventPublisher.publish(messageMap);
    }

    /**
     * uploadFile, uploadDirectory, downloadFile and downloadDirectory each throw
     * UnsupportedOperationException in this manager, whatever their arguments.
     */
    public void uploadFile(String parent, String filename, DataHandler data, Properties properties)
            throws SORASCSException {
        throw new UnsupportedOperationException();
    }


    public void uploadDirectory(String parent, String name, DataHandler data, Properties properties)
            throws SORASCSException {
        throw new UnsupportedOperationException();
    }


    public DataHandler downloadFile(String pathToFile, Properties properties)
            throws SORASCSException {
        throw new UnsupportedOperationException();
    }


    public DataHandler downloadDirectory(String pathToFile, Properties properties)
            throws SORASCSException {
        throw new UnsupportedOperationException();
    }

    /**
     * Passes true, so the bag's SORASCS.project and SORASCS.category are put in front of the path
     * before it is resolved.
     */
    public Properties getMetaData(String path, Properties properties)
            throws SORASCSException {
        return getMetaData(path, properties, true);
    }

    /**
     * @param considerProperties this param, if true, will consider the project and category in the properties bag
     *                           when resolving the file.
     */
    public Properties getMetaData(String path, Properties properties, boolean considerProperties)
            throws SORASCSException {
        // With considerProperties false, the path is taken from the user's home (or the
        // projectOwner's home) and the bag's project and category are ignored; internal lookups
        // use this form to read project metadata by bare project name.
        File f = checkFileAccess(path, properties, considerProperties);
        if (f.exists()) {

            // The .mtd values of the file and its ancestors come first. size and lastModified are
            // set afterwards, so they replace any keys of the same name stored in a metadata file.
            Properties metaData = new Properties();
            gatherMetaData(f, metaData, properties);
            metaData.setProperty("size", Long.toString(f.length()));
            metaData.setProperty("lastModified", Long.toString(f.lastModified()));
            return metaData;
        } else {
            // A path that resolves to a missing file fails here rather than returning empty
            // metadata, and callers such as getProject and the access checks pass this exception
            // on.
            throw new SORASCSException("File " + path + "not found");

        }
    }

    /**
     * Collects metadata from the file's .mtd properties, then from its parent directories inside the user's home.
     */
    protected void gatherMetaData(File f, Properties metaData, Properties properties) {
        // Keys found in the file's own .mtd entry are copied only when absent, and the recursion
        // below visits ancestors afterwards. The nearest definition therefore wins, while
        // ancestors fill the gaps; this is how a file with no SORASCS.user of its own inherits its
        // project's owner.
        File mtd = getMetaFile(f);
        if (mtd.exists()) {

            Properties p = new Properties();
            try {
                PropertiesUtilities.safeLoadProperties(mtd, p);
                for (Iterator iterator = p.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) iterator.next();
                    if (!metaData.containsKey(entry.getKey())) {
                        metaData.setProperty((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            } catch (Exception e) {
                // We ignore the exception here on purpose
            }
        }
        // Same root resolution as in checkFileAccess. The walk upward is bounded by the caller's
        // own home (SORASCS.user), not by any projectOwner.
        String dirHome = System.getProperty("sorascs.datawarehouse");
        if (dirHome == null) {
            dirHome = System.getProperty("catalina.home") + "/webapps";
        }
        String user = properties.getProperty("SORASCS.user");
        String home = dirHome + "/" + user;

        // Recurses while the parent's URI lies under the home URI. For home/p/c/x.csv the chain is
        // x.csv, c, p and then home itself; the warehouse root's URI does not start with home's,
        // so the walk stops there. Files under another user's home or under sharedProjects get
        // only their own entry.
        String pfURIStr = f.getParentFile().toURI().toString();
        String homeURIStr = new File(home).toURI().toString();
        if (pfURIStr.startsWith(homeURIStr)) {
            gatherMetaData(f.getParentFile(), metaData, properties);

        }
    }


    /**
     * The WRITE permission only resolves the path and does no owner check. Existing metadata is
     * merged with the supplied keys instead of being replaced.
     */
    public void setMetaData(String path, Properties metaData, Properties properties)
            throws SORASCSException {
        File pF = checkFileAccess(path, properties, IDataManager.PermissionsT.WRITE);
        File mtd = getMetaFile(pF);
        Properties realMtd = new Properties();
        if (mtd.exists()) {
            try {
                PropertiesUtilities.safeLoadProperties(mtd, realMtd);
            } catch (Exception e) {
                log.debug(e);
            }
        }

        // Supplied keys overwrite stored ones, and stored keys that are not supplied are kept.
        realMtd.putAll(metaData);

        // getProject throws when the caller lacks access to the project the path belongs to, so
        // metadata writes into foreign projects stop here before anything is stored.
        File project = getProject(path, properties);
        if (project != null) {
            Properties pmd = getMetaData(project.getAbsolutePath(), properties, false);
            boolean isShared = PropertiesUtilities.safeGetBoolean(pmd, "SORASCS.isShared", false);
            // In a shared project the writer's user name replaces SORASCS.user in the entry after
            // the merge, overriding any supplied value. That entry then names the writer as owner
            // for later ADMIN and DELETE checks.
            if (isShared) {
                realMtd.put("SORASCS.user", properties.getProperty("SORASCS.user", ""));
            }
        }

        try {
            // A failed store is only logged, so the caller sees success even though nothing was
            // written.
            PropertiesUtilities.safeStoreProperties(mtd, realMtd);
        } catch (Exception e) {
            log.error("Failed to write metadata for " + path);
        }

    }

    /**
     * Returns the project directory that contains path, or null when the first path segment is not
     * flagged as a project. getMetaData throws when that candidate does not exist.
     */
    private File getProject(String path, Properties properties) throws SORASCSException {
        String projectOwner = properties.getProperty("SORASCS.user");
        // The path may carry its owner as path|owner; split with -1 keeps trailing empty parts.
        // For example, /p/x.csv|bob gives the path /p/x.csv and the owner bob. Without a bar, the
        // owner is the caller.
        if (path.contains("|")) {
            String[] split = path.split("\\|", -1);
            path = split[0];
            projectOwner = split[1];
        }

        // When the owner equals the caller, checkProjectAccess returns true without a database
        // lookup.
        String user = properties.getProperty("SORASCS.user");
        if (!checkProjectAccess(path, user, projectOwner)) {
            throw new SORASCSException("User: " + user + " does not have permission to access project " + path + " owned by " + projectOwner);
        }
        File f = new File(path);
        String pfURIStr = null;
        // An absolute path loses its owner-home or sharedProjects prefix, both compared as URI
        // strings; a path under neither keeps its full file: URI.
        if (f.isAbsolute()) {
            String dirHome = System.getProperty("sorascs.datawarehouse");
            if (dirHome == null) {
                dirHome = System.getProperty("catalina.home") + "/webapps";
            }
            String home = dirHome + "/" + projectOwner;
            String sharedProj = dirHome + "/" + SHARED_PROJECTS;
            pfURIStr = f.toURI().toString();
            String homeURIStr = new File(home).toURI().toString();
            String shareURIStr = new File(sharedProj).toURI().toString();

            if (pfURIStr.startsWith(homeURIStr)) {
                pfURIStr = pfURIStr.substring(homeURIStr.length());

            } else if (pfURIStr.startsWith(shareURIStr)) {
                pfURIStr = pfURIStr.substring(shareURIStr.length());
            }

        } else {
            pfURIStr = path;
        }

        // After one leading slash is dropped, the first segment is the candidate: p/c/x.csv gives
        // p. A remaining file: URI is used whole.
        if ((pfURIStr.startsWith("/"))) {
            pfURIStr = pfURIStr.substring(1);
        }
        String pCandidate = (pfURIStr.contains("/") && !pfURIStr.startsWith("file:")) ? pfURIStr.substring(0, pfURIStr.indexOf("/")) : pfURIStr;

        // Read with considerProperties false, so the candidate is resolved straight from home and
        // not inside the bag's project.
        Properties metaData = getMetaData(pCandidate, properties, false);
        if (PropertiesUtilities.safeGetBoolean(metaData, "SORASCS.is_project", false)) {
            return checkFileAccess(pCandidate, properties, false);
        }

        return null;
    }


    /**
     * Because getMetaData walks up through ancestor directories, a file with no type of its own
     * reports the nearest ancestor's SORASCS.type.
     */
    public String getType(String path, Properties properties)
            throws SORASCSException {
        return getMetaData(path, properties).getProperty("SORASCS.type");

    }


    /**
     * ADMIN requires the caller to be the owner found by the metadata walk. With mergeTypes true,
     * the new space-separated types are added to the stored ones rather than replacing them.
     */
    public void setType(String path, String type, Properties properties)
            throws SORASCSException {
        File pF = checkFileAccess(path, properties, IDataManager.PermissionsT.ADMIN);
        File mtd = getMetaFile(pF);
        Properties realMtd = new Properties();
        if (mtd.exists()) {
            try {
                PropertiesUtilities.safeLoadProperties(mtd, realMtd);
            } catch (Exception e) {
                log.debug(e);
            }
        }
        // Example: stored "a b" merged with "b c" gives a, b and c once each. The order follows
        // the set returned by string2Set and is not guaranteed.
        boolean merge = PropertiesUtilities.safeGetBoolean(properties, "mergeTypes", false);
        if (merge) {
            String existing = realMtd.getProperty("SORASCS.type");
            if (existing != null) {
                Set<String> types = PropertiesUtilities.string2Set(existing, " ");
                String[] newTypes = type.split(" ");
                for (String newType : newTypes) {
                    types.add(newType);
                }
                StringBuilder nt = new StringBuilder();

                for (String t : types) {
                    nt.append(t);
                    nt.append(" ");
                }
                realMtd.setProperty("SORASCS.type", nt.toString().trim());
            } else {
                // When no type is stored yet there is nothing to merge, so the given string is
                // written unchanged, even if it repeats a type.
                realMtd.setProperty("SORASCS.type", type);
            }
        } else {
            realMtd.setProperty("SORASCS.type", type);
        }

        FileOutputStream out = null;
        try {
            PropertiesUtilities.safeStoreProperties(mtd, realMtd);
        } catch (Exception e) {
            // Unlike setMetaData, a failed store is reported to the caller.
            throw new SORASCSException("Failed to set type on " + path, e);
        }
    }

    /**
     * ADMIN means only the owner found by the metadata walk may hand the entry over. Only this
     * entry's .mtd file is rewritten, so children without their own SORASCS.user inherit the new
     * owner through gatherMetaData.
     */
    public void setOwner(String path, String owner, Properties properties)
            throws SORASCSException {
        File pF = checkFileAccess(path, properties, IDataManager.PermissionsT.ADMIN);
        File mtd = getMetaFile(pF);
        Properties realMtd = new Properties();
        if (mtd.exists()) {
            try {
                PropertiesUtilities.safeLoadProperties(mtd, realMtd);
            } catch (Exception e) {
                log.debug(e);
            }
        }
        realMtd.setProperty("SORASCS.user", owner);
        try {
            PropertiesUtilities.safeStoreProperties(mtd, realMtd);
        } catch (Exception e) {
            throw new SORASCSException("Failed to set owner on " + path, e);
        }
    }

    /**
     * As with getType, the owner may come from the nearest ancestor that defines SORASCS.user.
     */
    public String getOwner(String path, Properties properties)
            throws SORASCSException {
        return getMetaData(path, properties).getProperty("SORASCS.user");
    }


    /**
     * WRITE does no owner check, so any caller who can resolve the path may set the source.
     */
    public void setSource(String path, String source, Properties properties)
            throws SORASCSException {
        File pF = checkFileAccess(path, properties, IDataManager.PermissionsT.WRITE);
        File mtd = getMetaFile(pF);
        Properties realMtd = new Properties();
        if (mtd.exists()) {
            try {
                PropertiesUtilities.safeLoadProperties(mtd, realMtd);
            } catch (Exception e) {
                log.debug(e);
            }
        }
        realMtd.setProperty("SORASCS.source", source);

        try {
            PropertiesUtilities.safeStoreProperties(mtd, realMtd);
        } catch (Exception e) {
            throw new SORASCSException("Failed to set source on " + path, e);
        }
    }

    /**
     * Reads the source from the merged metadata, so an ancestor's value is returned when the entry
     * has none.
     */
    public String getSource(String path, Properties properties)
            throws SORASCSException {
        return getMetaData(path, properties).getProperty("SORASCS.source");
    }

    /**
     * Resolves "/" without the bag's project, which gives the caller's home, or the projectOwner's
     * home when the bag sets one.
     */
    public String[] getProjects(Properties properties)
            throws SORASCSException {
        File home = checkFileAccess("/", properties, false);
        List<String> projects = new LinkedList<String>();

        // Only direct subdirectories are checked, and only those whose own .mtd entry sets
        // is_project true are listed.
        File[] dirs = home.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory() && !".mtd".equals(pathname.getName());
            }
        });
        for (File d : dirs) {
            File mtd = getMetaFile(d);
            Properties p = new Properties();
            FileInputStream in = null;
            // A subdirectory whose metadata cannot be read is skipped silently instead of failing
            // the whole listing.
            try {
                PropertiesUtilities.safeLoadProperties(mtd, p);
                boolean isProject = PropertiesUtilities.safeGetBoolean(p, "SORASCS.is_project", false);
                if (isProject) {
                    projects.add(d.getName());
                }

            } catch (Exception e) {
            }
        }
        // Result order: the caller's own projects, then the projects in sharedProjects, then
        // name>owner entries that other owners granted to this user.
        projects.addAll(Arrays.asList(getSharedProjects(properties)));
        return projects.toArray(new String[0]);
    }

    public String[] getSharedProjects(Properties properties)
            throws SORASCSException {

        // sharedProjects sits beside the home, directly under the warehouse root, and is shared by
        // all users. Every project found in it is listed without an access-list check.
        File home = checkFileAccess("/", properties, false);
        home = home.getParentFile();
        home = new File(home, SHARED_PROJECTS);
        List<String> projects = new LinkedList<String>();

        // The shared directory is created only by newProject with isShared set, so it may not
        // exist yet; in that case only database grants are returned.
        if (home.exists()) {
            File[] dirs = home.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && !".mtd".equals(pathname.getName());
                }
            });
            for (File d : dirs) {
                File mtd = getMetaFile(d);
                Properties p = new Properties();
                FileInputStream in = null;
                try {
                    PropertiesUtilities.safeLoadProperties(mtd, p);
                    boolean isProject = PropertiesUtilities.safeGetBoolean(p, "SORASCS.is_project", false);
                    if (isProject) {
                        projects.add(d.getName());
                    }

                } catch (Exception e) {
                }
            }
        }
        // Grants come from the Project table as name>owner strings, the form that checkIsProject
        // and checkFileAccess parse.
        projects.addAll(getSharedProjectsWithAcccess(properties));
        return projects.toArray(new String[0]);
    }

    /**
     * The DELETE check runs on the parent directory, so the caller must own the parent as resolved
     * by the metadata walk. The named child is then located under that checked directory.
     */
    public void delete(String path, Properties properties) throws SORASCSException {
        File f = checkFileAccess(new File(path).getParent(), properties, IDataManager.PermissionsT.DELETE);
        File file = new File(f, new File(path).getName());
        delete(path, file, properties);
    }


    /**
     * Removes the file or the whole directory tree, then its own .mtd entry. Metadata entries of
     * children inside a deleted directory go with the tree.
     */
    protected void delete(String path, File file, Properties properties) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            FileUtils.deleteDir(file);
        }
        File mtd = getMetaFile(file);
        mtd.delete();

        Map<String, String> messageMap = DataManager.newMessageMap(properties);
        messageMap.put("EVENT_TYPE", "DATA_REMOVED");
        // The event carries the path relative to the user's home or the shared root, in the form
        // makeRelative produces.
        messageMap.put("DATA_REF", makeRelative(file.getAbsolutePath(), properties).getPath());
        String project = properties.getProperty("SORASCS.project");
        if (project != null) {
            messageMap.put("SORASCS.project", project);
        }
        String user = properties.getProperty("SORASCS.user");
        String fileType = "file";
        if (file.isDirectory()) {
            fileType = "directory";
        }
        String notificationMsg = "DATA_DELETED: " + user +
                " deleted " + fileType + " " + file.getName();

        publishMessageMap(messageMap, user, notificationMsg);
    }


    /**
     * Creates a new project directory called name in the user's data warehouse (or in the shared projects
     * directory when shared), writes its metadata and adds the categories that apply to all projects.
     */
    public void newProject(String name, Properties properties) throws SORASCSException {
        try {
            // IGNORE skips the ownership check. Resolving "/" gives the home directory when the
            // bag names no project.
            File home = checkFileAccess("/", properties, IDataManager.PermissionsT.IGNORE);
            boolean shared = PropertiesUtilities.safeGetBoolean(properties, "SORASCS.isShared", false);
            // A shared project goes into the sharedProjects directory beside the home, and that
            // directory is created when missing.
            if (shared) {
                home = home.getParentFile();
                home = new File(home, SHARED_PROJECTS);
                home.mkdirs();
            }

            // resolveChild rejects names that would land anywhere but directly under home: "../x"
            // and "a/b" both fail, while "x" passes.
            File projectDir = resolveChild(home, name);
            // An existing directory is never reused or overwritten; the call fails instead.
            if (projectDir.exists()) {
                throw new SORASCSException("Project '" + name + "' already exists.");
            }
            projectDir.mkdirs();

            // These flags are what checkIsProject and getProjects test, and the SORASCS.user
            // written here becomes the owner that ADMIN and DELETE checks compare against.
            Properties props = new Properties();
            props.setProperty("SORASCS.is_project", "true");
            props.setProperty("SORASCS.user", properties.getProperty("SORASCS.user"));
            if (shared) {
                props.setProperty("SORASCS.isShared", "true");
            }
            File mtd = getMetaFile(projectDir);

            // If the metadata cannot be stored, the new directory is removed and creation fails.
            // The directory was just made, so it is still empty when deleted.
            try {
                PropertiesUtilities.safeStoreProperties(mtd, props);
            } catch (Throwable e) {
                System.out.println("-----------------------------------------");
                System.out.println("projectDir = " + projectDir.getAbsolutePath() + ", mtd= " + mtd.getAbsolutePath());
                e.printStackTrace();
                projectDir.delete();
                throw new SORASCSException("Could not create project", e);
            }
            log.info("Adding the categories");
            // Categories marked as applied to all projects get their directory and metadata inside
            // the new project; createCategory resolves the project by name again.
            for (Category category : categories.values()) {
                if (category.isAppliedToAllProjects()) {
                    createCategory(name, category, properties);
                }

            }

            // Published without notification fields, unlike delete.
            Map<String, String> messageMap = DataManager.newMessageMap(properties);
            messageMap.put("EVENT_TYPE", "PROJECT_ADDED");
            messageMap.put("SORASCS.project", name);
            SORASCSEventPublisher.publish(messageMap);
        } catch (SORASCSException e) {
            // Known failures are printed and passed on to the caller.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // Any other exception is printed and swallowed, so the caller gets a normal return.
            e.printStackTrace();
        }
    }

    /**
     * The project name is resolved from home, not from the bag's SORASCS.project. That key is
     * removed from the caller's own bag, so the caller sees the change after the call.
     */
    public void deleteProject(String name, Properties properties) throws SORASCSException {
        if (properties.containsKey("SORASCS.project")) {
            properties.remove("SORASCS.project");
        }
        File f = checkFileAccess(name, properties, IDataManager.PermissionsT.DELETE);
        // DELETE has already confirmed ownership. A name that resolves to something other than a
        // directory is neither deleted nor reported.
        if (f.isDirectory()) {
            FileUtils.deleteDir(f);
            File mtd = getMetaFile(f);
            mtd.delete();
            Map<String, String> messageMap = DataManager.newMessageMap(properties);
            messageMap.put("EVENT_TYPE", "PROJECT_REMOVED");
            messageMap.put("DATA_REF", name);
            messageMap.put("USER", properties.getProperty("SORASCS.user"));
            SORASCSEventPublisher.publish(messageMap);
        }
    }

    /**
     * Renames the project 'name' to 'newname'
     */
    public void renameProject(String name, String newName, Properties properties)
            throws SORASCSException {
        // The File object keeps naming the old location after renameTo, which is why the metadata
        // file below is still found at the old name.
        File projectDir = checkFileAccess(name, properties, false);
        checkIsProject(name, properties);
        // Validates newName as a direct child of the same parent, for example rejecting "../x".
        File target = resolveChild(projectDir.getParentFile(), newName);
        projectDir.renameTo(target);
        // Moves .mtd/old.properties to .mtd/new.properties beside the renamed directory, so the
        // project flags follow the directory.
        File mtd = getMetaFile(projectDir);
        mtd.renameTo(new File(mtd.getParentFile(), target.getName() + ".properties"));
    }

    /**
     * Confirms that the data in the directory given by name is a project
     */
    private void checkIsProject(String name, Properties properties) throws SORASCSException {
        // Accepts name>owner. Access is checked against the Project table unless the caller is the
        // owner, and the owner is stored as SORASCS.projectOwner in the caller's bag. For example,
        // survey>alice makes later checkFileAccess calls resolve under alice's home.
        if (name.contains(">")) {
            String[] split = name.split(">");
            if (!checkProjectAccess(split[0], properties.getProperty("SORASCS.user", ""), split[1])) {
                throw new SORASCSException(split[0] + " is not accessible");
            }
            properties.put("SORASCS.projectOwner", split[1]);
            name = split[0];
        }
        // Read without the bag's project or category, so the name is taken from the home chosen
        // above.
        Properties metaData = getMetaData(name, properties, false);
        if (!PropertiesUtilities.safeGetBoolean(metaData, "SORASCS.is_project", false)) {
            throw new SORASCSException("Directory '" + name + "' is not a project");
        }
    }

    /**
     * checkIsProject runs first because it may set SORASCS.projectOwner, which decides whose home
     * the project is resolved in.
     */
    public void copyProject(String name, String copyName, Properties properties)
            throws SORASCSException {
        checkIsProject(name, properties);
        File projectDir = checkFileAccess(name, properties, false);
        File metaFile = getMetaFile(projectDir);
        // The copy goes beside the source, so a project reached as name>owner is copied into the
        // owner's home. resolveChild rejects names containing path steps.
        File copyDir = resolveChild(projectDir.getParentFile(), copyName);
        File copyMeta = new File(metaFile.getParentFile(), copyDir.getName() + ".properties");
        // The directory is copied before its metadata entry, which carries is_project; without
        // that entry the copy is not recognised as a project.
        try {
            FileUtils.copy(projectDir, copyDir);
            FileUtils.copy(metaFile, copyMeta);
        } catch (IOException e) {
            // On failure, both partial copies are removed before the error is raised.
            FileUtils.deleteDir(copyDir);
            copyMeta.delete();
            throw new SORASCSException("Unable to copy project '" + copyName + "'", e);
        }

        return;
    }


    /**
     * The path is resolved with the bag's project and category in front, and the WRITE permission
     * does no owner check.
     */
    public void addDataToProject(String project, String path, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File pathDir = checkFileAccess(path, properties, IDataManager.PermissionsT.WRITE);

        // A copy of the bag with SORASCS.project set, so setProjectMetaData works on this project
        // without the caller's bag being changed here.
        Properties p = new Properties();
        p.putAll(properties);
        p.setProperty("SORASCS.project", project);
        // ADD writes the entry into project_files and into each category named in the bag, and
        // marks the file's own metadata.
        setProjectMetaData(new File[]{pathDir}, p, ModeT.ADD);

        // DATA_REF carries the path exactly as the caller gave it, not the resolved file.
        Map<String, String> messageMap = DataManager.newMessageMap(properties);
        messageMap.put("EVENT_TYPE", "DATA_ADDED");
        messageMap.put("DATA_REF", path);
        messageMap.put("USER", properties.getProperty("SORASCS.user"));
        messageMap.put("SORASCS.project", project);
        SORASCSEventPublisher.publish(messageMap);
    }

    /**
     * serviceRefs is a ';'-joined set of entries, each ref`type, or ref`href`name when the type is
     * href. For example, svc1 with the default type becomes svc1`service. An identical entry
     * collapses into one.
     */
    public void addServiceToProject(String project, String serviceRef, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);
        File metaFile = getMetaFile(projectDir);
        Properties mtd = new Properties();
        try {

            PropertiesUtilities.safeLoadProperties(metaFile, mtd);

            String servicesProp = mtd.getProperty("SORASCS.serviceRefs", "");
            HashSet<String> services = PropertiesUtilities.string2Set(servicesProp, ";");
            String type = properties.getProperty("SORASCS.serviceType", "service");
            String service = serviceRef + "`" + type;
            if (type.equals("href")) {
                service = serviceRef + "`" + type + "`" + properties.getProperty("SORASCS.serviceName", "");
            }
            services.add(service);
            mtd.setProperty("SORASCS.serviceRefs", PropertiesUtilities.collectionAsString(services, ";"));
            PropertiesUtilities.safeStoreProperties(metaFile, mtd);
        } catch (IOException e) {
            // I/O failures are logged and not reported, so the service may silently not be
            // recorded.
            log.error(e.getMessage());
        }

    }

    /**
     * Removes every entry whose first backtick field equals serviceRef, whatever its type or name.
     */
    public void removeServiceFromProject(String project, String serviceRef, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);
        File metaFile = getMetaFile(projectDir);
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(metaFile, mtd);
            String servicesProp = mtd.getProperty("SORASCS.serviceRefs", "");
            HashSet<String> services = PropertiesUtilities.string2Set(servicesProp, ";");
            for (Iterator iterator = services.iterator(); iterator.hasNext();) {
                String service = (String) iterator.next();
                String[] split = service.split("`");
                if (split[0].equals(serviceRef)) {
                    iterator.remove();
                }
            }
            mtd.setProperty("SORASCS.serviceRefs", PropertiesUtilities.collectionAsString(services, ";"));
            PropertiesUtilities.safeStoreProperties(metaFile, mtd);
        } catch (IOException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Each stored entry becomes one Properties object holding serviceRef, serviceType and, for
     * three-part entries, serviceName.
     */
    public Properties[] getServicesForProject(String project, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);
        File metaFile = getMetaFile(projectDir);
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(metaFile, mtd);
            String servicesProp = mtd.getProperty("SORASCS.serviceRefs", "");
            HashSet<String> services = PropertiesUtilities.string2Set(servicesProp, ";");
            // The array is sized from the set, and each entry fills one slot, so no null slots
            // remain.
            Properties[] serviceProps = new Properties[services.size()];
            int i = 0;
            for (Iterator iterator = services.iterator(); iterator.hasNext();) {
                String service = (String) iterator.next();
                String[] split = service.split("`");
                Properties p = new Properties();
                p.setProperty("SORASCS.serviceRef", split[0]);
                p.setProperty("SORASCS.serviceType", split[1]);
                if (split.length == 3) {
                    p.setProperty("SORASCS.serviceName", split[2]);
                }
                serviceProps[i++] = p;
            }
            return serviceProps;

        } catch (IOException e) {
            // On an I/O failure the error is logged and an empty array is returned.
            log.error(e.getMessage());
        }
        return new Properties[]{};
    }

    /**
     * Besides updating the project and category lists, this deletes the file itself and its
     * metadata and publishes DATA_REMOVED.
     */
    public void removeDataFromProject(String project, String path, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File pathFile = checkFileAccess(path, properties, IDataManager.PermissionsT.WRITE);
        // setProjectMetaData takes the project from the bag's SORASCS.project, which
        // checkFileAccess may have filled in from the resolved path, not from the project
        // argument.
        setProjectMetaData(new File[]{pathFile}, properties, ModeT.REMOVE);
        delete(path, pathFile, properties);
    }


    /**
     * project_files is a ':'-joined set of paths relative to home, such as /p/data.csv.
     */
    public String[] getProjectData(String project, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);
        File metaFile = getMetaFile(projectDir);
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(metaFile, mtd);

            String[] projectFiles = PropertiesUtilities.string2Set(mtd.getProperty("SORASCS.project_files", ""), ":").toArray(new String[0]);

            // With INCLUDECATEGORIZED true, every listed file is returned, including files placed
            // in categories.
            boolean includeCategorized = PropertiesUtilities.safeGetBoolean(properties, "INCLUDECATEGORIZED", false);
            if (includeCategorized) {
                return projectFiles;
            }

            // A LinkedHashSet keeps the stored order while entries whose merged metadata carries
            // SORASCS.category are removed. Because the lookup walks ancestors, a category set on
            // a parent directory also hides the file.
            Set<String> filteredFiles = new LinkedHashSet<String>(Arrays.asList(projectFiles));
            for (Iterator i = filteredFiles.iterator(); i.hasNext();) {
                String string = (String) i.next();
                Properties mtdf = getMetaData(string, properties, false);
                if (mtdf.containsKey("SORASCS.category")) {
                    i.remove();
                }

            }

            return filteredFiles.toArray(new String[0]);

        } catch (IOException e) {
            throw new SORASCSException("Could not get the data for the project '" + project + "'", e);
        }
    }

    public String[] getProjectCategories(String project, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);

        // see if we applied a filter to the categories
        String filtersStr = properties.getProperty("SORASCS.filter", "");
        // SORASCS.filter holds type names separated by '|', escaped here because string2Set is
        // given a regex-style separator. An empty filter lists every category.
        Set<String> filters = PropertiesUtilities.string2Set(filtersStr, "\\|");

        List<String> categories = new LinkedList<String>();

        // Only direct subdirectories of the project are candidates, and each must have is_category
        // true in its own .mtd entry.
        File[] dirs = projectDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory() && !".mtd".equals(pathname.getName());
            }
        });
        for (File f : dirs) {
            File mtdf = getMetaFile(f);
            Properties mtd = new Properties();
            try {

                PropertiesUtilities.safeLoadProperties(mtdf, mtd);

                if (PropertiesUtilities.safeGetBoolean(mtd, "SORASCS.is_category", false)) {
                    // With filters, a category is listed only if at least one file in its
                    // category_files has a matching type.
                    if (!filters.isEmpty()) {
                        boolean matched = categoryContainsFilesOfType(filters, mtd, properties);
                        if (matched) {
                            categories.add(f.getName());
                        }
                    } else {
                        categories.add(f.getName());
                    }
                }
            } catch (IOException e) {
            }
        }

        return categories.toArray(new String[0]);

    }

    /**
     * Each entry is URL-decoded as UTF-8 before lookup, and the loop stops at the first match. A
     * file that fails to resolve is printed and counted as no match.
     */
    private boolean categoryContainsFilesOfType(Set<String> typeFilter, Properties categoryMTD, Properties additionalproperties) throws SORASCSException, IOException {
        String fileStr = categoryMTD.getProperty("SORASCS.category_files", "");
        HashSet<String> files = PropertiesUtilities.string2Set(fileStr, ":");
        boolean matched = false;
        for (Iterator<String> i = files.iterator(); i.hasNext() && !matched;) {
            String contents = i.next();
            contents = URLDecoder.decode(contents, "utf-8");
            try {
                matched = fileMatchesType(contents, typeFilter, additionalproperties);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return matched;
    }

    private boolean fileMatchesType(String contents, Set<String> typeFilter, Properties additionalproperties) throws SORASCSException, IOException {
        // Resolved without the bag's project or category, so entries are read as paths from home,
        // such as /p/c/x.csv.
        File f = checkFileAccess(contents, additionalproperties, false);
        return fileMatchesType(f, typeFilter);
    }

    private boolean fileMatchesType(File f, Set<String> typeFilter) throws IOException {
        File mtdf4f = getMetaFile(f);
        Properties mtd4f = new Properties();
        // Only the file's own .mtd entry is read, so, unlike getMetaData, a type set on an
        // ancestor does not count.
        PropertiesUtilities.safeLoadProperties(mtdf4f, mtd4f);
        return typeInMetaData(typeFilter, mtd4f);
    }

    /**
     * SORASCS.type is a space-separated set, and a filter name matches either itself or its set:
     * form. For example, type "set:csv xml" with filter {csv} matches.
     */
    private boolean typeInMetaData(Set<String> typeFilter, Properties metaData) {
        HashSet<String> types = PropertiesUtilities.string2Set(metaData.getProperty("SORASCS.type", ""), " ");
        boolean matched = false;
        for (Iterator<String> j = typeFilter.iterator(); j.hasNext() && !matched;) {
            String type = j.next();
            matched = types.contains(type) || types.contains("set:" + type);
        }
        return matched;
    }

    /**
     * The listing depends on SORASCS.pathInCategory: an empty path lists the category's recorded
     * files, and anything else lists a real subdirectory of the category directory.
     */
    public String[] getDataForCategory(String project, String category, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        String filtersStr = properties.getProperty("SORASCS.filter", "");
        Set<String> filters = PropertiesUtilities.string2Set(filtersStr, "\\|");

        File projectDir = checkFileAccess(project, properties, false);
        File categoryDir = new File(projectDir, category);
        File metaFile = getMetaFile(categoryDir);
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(metaFile, mtd);
            String path = properties.getProperty("SORASCS.pathInCategory", "");

            // Strips a leading /project/ and then category/. For project p and category c:
            // /p/c/sub becomes c/sub and then sub; /p/c becomes c, which equals the category, so
            // it becomes empty.
            if (path.startsWith("/" + project + "/")) {
                path = path.substring(project.length() + 2);
            }
            if (path.startsWith(category + "/")) {
                path = path.substring(category.length() + 1);
            } else if (path.equals(category)) {
                path = "";
            }
            if ("".equals(path)) {
                PropertiesUtilities.safeLoadProperties(metaFile, mtd);
                HashSet<String> allFiles = PropertiesUtilities.string2Set(mtd.getProperty("SORASCS.category_files", ""), ":");
                if (!filters.isEmpty()) {
                    for (Iterator<String> i = allFiles.iterator(); i.hasNext();) {
                        String file = i.next();
                        file = URLDecoder.decode(file, "utf-8");
                        // The type check uses the decoded path, but the returned entries stay as
                        // stored in category_files.
                        if (!fileMatchesType(file, filters, properties)) {
                            i.remove();
                        }

                    }
                }
                String[] projectFiles = allFiles.toArray(new String[0]);
                return projectFiles;
            } else {
                // isInside compares canonical paths, so a path such as ../../x that leaves the
                // category directory is rejected.
                File dir = new File(categoryDir, path);
                if (!isInside(dir, categoryDir.getPath())) {
                    throw new SORASCSException("Attempt to access a file outside user's SORASCS directories");
                }

                // Names starting with a dot are hidden, which also hides the .mtd directory.
                File[] files = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return !pathname.getName().startsWith(".");
                    }
                });
                // listFiles returns null when dir is not a readable directory, and that case gives
                // an empty result.
                if (files == null) {
                    return new String[0];
                }
                List<File> l = Arrays.asList(files);
                Properties[] fileMtd = new Properties[files.length];
                List<String> fileNames = new LinkedList<String>();
                for (File fn : files) {
                    // With filters, directories are kept so the caller can browse into them, while
                    // files must match by their own .mtd type.
                    if (!filters.isEmpty()) {
                        if (fn.isDirectory() || fileMatchesType(fn, filters)) {
                            fileNames.add(fn.getName());
                        }
                    } else {
                        fileNames.add(fn.getName());
                    }
                }
                return fileNames.toArray(new String[0]);
            }

        } catch (IOException e) {
            throw new SORASCSException("Could not get the data for the category '" + project + ":" + category + "'", e);
        }
    }

    /**
     * Like getDataForCategory, but returns the metadata of each entry instead of its name.
     */
    public Properties[] getDataForCategoryAsMetaData(String project, String category, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);

        String filtersStr = properties.getProperty("SORASCS.filter", "");
        Set<String> filters = PropertiesUtilities.string2Set(filtersStr, "\\|");


        File categoryDir = new File(projectDir, category);
        File metaFile = getMetaFile(categoryDir);
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(metaFile, mtd);
            // The path is normalised the same way as in getDataForCategory.
            String path = properties.getProperty("SORASCS.pathInCategory", "");

            if (path.startsWith("/" + project + "/")) {
                path = path.substring(project.length() + 2);
            }
            if (path.startsWith(category + "/")) {
                path = path.substring(category.length() + 1);
            } else if (path.equals(category)) {
                path = "";
            }

            if ("".equals(path)) {
                Set<String> files = PropertiesUtilities.string2Set(mtd.getProperty("SORASCS.category_files", ""), ":");
                int index = 0;
                List<Properties> fileMtd = new ArrayList<Properties>(files.size());
                // Each category_files entry is decoded first. A relative entry is resolved inside
                // the category directory, while one starting with / is resolved from the project's
                // parent directory; for example, /p/data/x.csv becomes home/p/data/x.csv.
                for (String fn : files) {
                    try {
                        fn = URLDecoder.decode(fn, "utf-8");
                        File f = new File(categoryDir, fn);
                        if (fn.startsWith("/")) {
                            f = new File(projectDir.getParentFile(), fn);
                        }
                        Properties fMtd = getMetaData(f.getAbsolutePath(), properties, false);
                        boolean include = true;
                        if (!filters.isEmpty()) {
                            // Here the filter sees the merged metadata of the file and its
                            // ancestors, not only its own entry.
                            include = typeInMetaData(filters, fMtd);
                        }
                        if (include) {
                            // The caller gets the display name, a CONTAINER flag for directories,
                            // and the path as stored in the category.
                            fMtd.setProperty("SORASCS.name", f.getName());
                            if (f.isDirectory()) {
                                fMtd.setProperty("SORASCS.CONTAINER", "true");
                            }
                            fMtd.setProperty("SORASCS.PATH", fn);
                            fileMtd.add(fMtd);
                        }
                    } catch (Exception e) {
                        // An entry that cannot be resolved is printed and left out of the result;
                        // the others are still returned.
                        e.printStackTrace();
                    }
                }
                return fileMtd.toArray(new Properties[0]);
            } else {
                // Same containment check as in getDataForCategory. In this branch SORASCS.filter
                // is not applied, and every non-hidden child is returned.
                File dir = new File(categoryDir, path);
                if (!isInside(dir, categoryDir.getPath())) {
                    throw new SORASCSException("Attempt to access a file outside user's SORASCS directories");
                }

                File[] files = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return !pathname.getName().startsWith(".");
                    }
                });
                if (files == null) {
                    return new Properties[0];
                }
                Properties[] fileMtd = new Properties[files.length];
                int index = 0;
                for (File fn : files) {
                    Properties fMtd = getMetaData(fn.getAbsolutePath(), properties, false);
                    fMtd.setProperty("SORASCS.name", fn.getName());
                    if (fn.isDirectory()) {
                        fMtd.setProperty("SORASCS.CONTAINER", "true");
                    }
                    // PATH is the raw pathInCategory plus the child name, before any of the prefix
                    // stripping above.
                    fMtd.setProperty("SORASCS.PATH", properties.getProperty("SORASCS.pathInCategory", "") + "/" + fn.getName());
                    fileMtd[index++] = fMtd;
                }
                return fileMtd;
            }

        } catch (IOException e) {
            throw new SORASCSException("Could not get the data for the category '" + project + ":" + category + "'", e);
        }
    }

    /**
     * The Category row is shared by all projects: an existing row with this name is reused, and
     * its filters are replaced when new ones are given.
     */
    public void newCategory(String project, String category, Properties properties) throws SORASCSException {
        Session session = getSessionFactory().openSession();
        try {
            List<Category> catList = session.createCriteria(Category.class).add(Restrictions.eq("name", category)).list();
            Category cat = new Category();
            if (!catList.isEmpty()) {
                cat = catList.iterator().next();
            } else {
                cat.setName(category);
            }
            String filters = properties.getProperty("SORASCS.category_filters");
            if (filters != null) {
                cat.setFilters(filters);
            }
            // The row is saved before the cache and the project directory are touched, so a
            // failing save leaves both unchanged.
            Transaction t = session.beginTransaction();
            session.save(cat);
            t.commit();
            // Refreshes this instance's cache only. Other instances keep the map they loaded at
            // construction.
            categories.put(cat.getName(), cat);
            createCategory(project, cat, properties);
        } finally {
            session.close();
        }
    }

    protected void createCategory(String project, Category cat, Properties properties) throws SORASCSException {
        // May set SORASCS.projectOwner in the bag, so the project is resolved under the right
        // owner.
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);

        File categoryDir = new File(projectDir, cat.getName());
        categoryDir.mkdirs();
        File mtdf = getMetaFile(categoryDir);
        Properties mtd = new Properties();

        // Category defaults go in first, and SORASCS.user and is_category then override any
        // default keys of the same name.
        Properties defaults = cat.getDefaultAttributes();
        mtd.putAll(defaults);
        mtd.setProperty("SORASCS.user", properties.getProperty("SORASCS.user"));
        mtd.setProperty("SORASCS.is_category", "true");

        try {
            PropertiesUtilities.safeStoreProperties(mtdf, mtd);
        } catch (IOException e) {
            // A failed store is only logged; the directory exists, but without is_category it is
            // not listed as a category.
            log.error(e);
        }
        String filters = properties.getProperty("SORASCS.category_filters");
        if (filters != null) {
            // For example, "text/.*,application/xml" becomes two patterns that replace any earlier
            // list for this category. An invalid regex throws PatternSyntaxException from
            // Pattern.compile.
            String[] fs = filters.split(",");
            List<Pattern> flist = new ArrayList<Pattern>(fs.length);
            for (String string : fs) {
                Pattern p = Pattern.compile(string);
                flist.add(p);
            }
            categoryFilters.put(cat.getName(), flist);
            categoriesDirty = true;
        }
    }

    /**
     * Only the is_category flag is cleared; the directory and its files stay on disk.
     */
    public void dropCategory(String project, String category, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);
        Category cat = categories.get(category);
        // Built-in categories cannot be dropped. A name missing from the cache is still unflagged
        // in this project's directory.
        if (cat != null && cat.isSORASCSPredefined()) {
            throw new SORASCSException("Cannot drop an inbuilt category");
        }
        File categoryDir = new File(projectDir, category);
        File mtdf = getMetaFile(categoryDir);
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(mtdf, mtd);
            mtd.remove("SORASCS.is_category");
            PropertiesUtilities.safeStoreProperties(mtdf, mtd);
        } catch (IOException e) {
            log.error(e);
        }

        // Deleting the row removes the category definition shared by all projects, not just this
        // project's directory.
        if (cat != null) {
            Session s = getSessionFactory().openSession();
            Transaction t = s.beginTransaction();
            s.delete(cat);
            t.commit();
            s.close();
            categories.remove(category);

        }
    }

    public void renameCategory(String project, String oldName, String newName, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File projectDir = checkFileAccess(project, properties, false);
        File categoryDir = new File(projectDir, oldName);
        File mtf = getMetaFile(categoryDir);
        // The category directory and its .mtd entry are both renamed; mtf is then reassigned,
        // because the File object still names the old path.
        categoryDir.renameTo(new File(categoryDir.getParentFile(), newName));
        mtf.renameTo(new File(mtf.getParentFile(), newName + ".properties"));
        mtf = new File(mtf.getParentFile(), newName + ".properties");

        // update category_data and category fields in files
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(mtf, mtd);
        } catch (IOException e1) {
            // hmm, incomplete data issue
        }
        // category_files lists the member paths, and each member's SORASCS.category set is
        // rewritten below.
        String[] files = mtd.getProperty("SORASCS.category_files", "").split(":");
        for (String f : files) {
            try {
                f = URLDecoder.decode(f, "utf-8");
                // Resolved with the bag's project and category in front, and failures for a single
                // file are logged without stopping the loop.
                File file = checkFileAccess(f, properties, false);
                mtf = getMetaFile(file);
                mtd = new Properties();
                PropertiesUtilities.safeLoadProperties(mtf, mtd);
                // Example: "raw old" becomes "raw new". A file that does not list oldName keeps
                // the same set, though its stored order may change.
                Set<String> categories = new HashSet<String>(Arrays.asList(mtd.getProperty("SORASCS.category", "").split(" ")));
                if (categories.remove(oldName)) {
                    categories.add(newName);
                }
                mtd.setProperty("SORASCS.category", PropertiesUtilities.collectionAsString(categories, " "));
                PropertiesUtilities.safeStoreProperties(mtf, mtd);
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    public void renameData(String path, String newName, Properties properties)
            throws SORASCSException {
        // Resolved with the bag's project and category in front.
        File file = checkFileAccess(path, properties, true);

        File mtf = getMetaFile(file);
        // resolveChild rejects names that are not direct children of the same directory.
        boolean success = file.renameTo(resolveChild(file.getParentFile(), newName));

        // A failed rename is reported as a name clash when the target already exists, and as a
        // general failure otherwise.
        if (!success) {
            if (new File(file.getParentFile(), newName).exists()) {
                throw new SORASCSException("The file " + newName + " already exists.");

            } else {
                throw new SORASCSException("Could not rename the file");
            }
        }

        // The File object still named the old path, so it and the metadata file are rebuilt to
        // point at the new name.
        file = new File(file.getParentFile(), newName);
        mtf.renameTo(new File(mtf.getParentFile(), newName + ".properties"));
        mtf = new File(mtf.getParentFile(), newName + ".properties");

        // update category_data and category fields in files
        Properties mtd = new Properties();
        try {
            PropertiesUtilities.safeLoadProperties(mtf, mtd);
        } catch (IOException e) {
            // hmm, incomplete data issue
        }
        String category = mtd.getProperty("SORASCS.category");
        // The prefix under which category_files records this path. For project p, category c and
        // path sub/a.csv it is /p/c/, giving /p/c/sub/a.csv.
        String projectPath = "/" + properties.getProperty("SORASCS.project") + "/" +
                properties.getProperty("SORASCS.category") + (path.startsWith("/") ? ("") : ("/"));
        if (category != null && !"".equals(category)) {
            Set<String> categories = PropertiesUtilities.string2Set(category, " ");
            for (String cat : categories) {
                Properties catProps = new Properties();
                catProps.putAll(properties);
                catProps.setProperty("SORASCS.category", cat);
                // Resolving "" with the bag's project and the current category gives that
                // category's directory.
                File cateFile = checkFileAccess("", catProps, IDataManager.PermissionsT.READ);
                File cateMtdF = getMetaFile(cateFile);
                Properties cateMtd = new Properties();
                try {
                    PropertiesUtilities.safeLoadProperties(cateMtdF, cateMtd);
                    Set<String> files = PropertiesUtilities.string2Set(cateMtd.getProperty("SORASCS.category_files"), ":");
                    // replace the file name with the file's new file name
                    Set<String> newFiles = new HashSet<String>();
                    // Example with path sub/dir renamed to d2: the entry /p/c/sub/dir/x.csv has
                    // parent /p/c/sub, so up becomes /p/c/sub/d2, and with remainder /x.csv the
                    // result is /p/c/sub/d2/x.csv. Entries are written back decoded.
                    for (String f : files) {
                        f = URLDecoder.decode(f, "utf-8");
                        if (f.startsWith(projectPath + path)) {
                            String up = new File(projectPath + path).getParent();
                            // File.getParent uses backslashes on Windows, and they are turned into
                            // slashes so the entries keep one form.
                            up = up.replaceAll("\\\\", "/");
                            up = up.endsWith("/") ? up : up + "/";
                            up += newName;
                            String remainder = f.substring((projectPath + path).length());
                            up += remainder.startsWith("/") ? remainder : "/" + remainder;
                            newFiles.add(up);
                        } else {
                            newFiles.add(f);
                        }
                    }
                    cateMtd.setProperty("SORASCS.category_files", PropertiesUtilities.collectionAsString(newFiles, ":"));
                    PropertiesUtilities.safeStoreProperties(cateMtdF, cateMtd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A category is returned when any of its patterns fully matches (matches, not find) any given
     * string. For example, the pattern text/.* matches text/plain.
     */
    protected Set<String> findCategories(Collection mimeTypes) {
        Set<String> categories = new HashSet<String>();
        for (Map.Entry<String, List<Pattern>> entry : categoryFilters.entrySet()) {
            Iterator<Pattern> i = entry.getValue().iterator();
            boolean matched = false;
            while (i.hasNext() && !matched) {
                Pattern p = i.next();
                for (Iterator j = mimeTypes.iterator(); j.hasNext() && !matched;) {
                    String mt = (String) j.next();
                    matched = p.matcher(mt).matches();
                }
            }
            if (matched) {
                categories.add(entry.getKey());
            }
        }
        return categories;
    }

    /**
     * Updates three places together: each file's own SORASCS.project and SORASCS.category sets,
     * the project's project_files list, and each affected category's category_files list.
     */
    protected void setProjectMetaData(File[] files, Properties properties, ModeT mode)
            throws SORASCSException {
        // Without SORASCS.project in the bag, nothing is changed.
        String project = properties.getProperty("SORASCS.project");
        if (project != null) {
            Map<String, Set<String>> categoryMap = new HashMap<String, Set<String>>();

            // The categories to apply are the ';'-separated SORASCS.additional_categories plus
            // SORASCS.category.
            Set<String> categoriesToApply = new HashSet<String>();
            if (properties.containsKey("SORASCS.additional_categories")) {
                categoriesToApply.addAll(PropertiesUtilities.string2Set(properties.getProperty("SORASCS.additional_categories"), ";"));
            }
            if (properties.containsKey("SORASCS.category")) {
                String category = properties.getProperty("SORASCS.category");
                categoriesToApply.add(category);
            }

            File projectDir = checkFileAccess(project, properties, false);
            // Each category's current list is loaded once into categoryMap, edited in memory for
            // all files, and written back after the loop.
            for (String category : categoriesToApply) {
                // store the updated version of the files in the category.
                Set<String> cData = new LinkedHashSet<String>();
                categoryMap.put(category, cData);
                File categoryDir = getCategoryDir(project, category, properties);
                File cMetaFile = getMetaFile(categoryDir);
                Properties cmtd = new Properties();
                try {
                    PropertiesUtilities.safeLoadProperties(cMetaFile, cmtd);
                } catch (IOException e) {
                    // the category's meta data may not exist yet
                }
                Set<String> categoryData = PropertiesUtilities.string2Set(cmtd.getProperty("SORASCS.category_files", ""), ":");
                cData.addAll(categoryData);
            }
            //project meta data


            File metaFile = getMetaFile(projectDir);
            Properties pmtd = new Properties();
            try {
                PropertiesUtilities.safeLoadProperties(metaFile, pmtd);

            } catch (IOException e1) {
                // missing project meta data is tolerated
            }
            Set<String> pData = PropertiesUtilities.string2Set(pmtd.getProperty("SORASCS.project_files", ""), ":");
            // go through the files
            for (File file : files) {
                // The relative name is the file's URI with the root replaced by /. In a shared
                // project the root is the parent of the project directory, otherwise it is the
                // user's home: .../alice/p/data.csv becomes /p/data.csv. An existing directory's
                // URI ends in /, giving /p/data/.
                Boolean isShared = PropertiesUtilities.safeGetBoolean(pmtd, "SORASCS.isShared", false);
                String relativeName = "";

                if (isShared) {
                    relativeName = ((file).toURI().toString()).replace(
                            checkFileAccess("/" + project, properties, false).getParentFile().toURI().toString(), "/");
                } else {
                    relativeName = ((file).toURI().toString()).replace(
                            checkFileAccess("/", properties, false).toURI().toString(), "/");
                }


                File mtd = getMetaFile(file);
                Properties meta = new Properties();
                try {
                    PropertiesUtilities.safeLoadProperties(mtd, meta);
                } catch (IOException e) {
                }
                // The file's own project set records membership, and ADD or REMOVE also updates
                // the project's list.
                String projects = meta.getProperty("SORASCS.project", "");
                Set<String> projectSet = PropertiesUtilities.string2Set(projects, " ");
                if (mode == ModeT.ADD) {
                    projectSet.add(project);
                    pData.add(relativeName);
                } else {
                    projectSet.remove(project);
                    pData.remove(relativeName);
                }
                meta.setProperty("SORASCS.project", PropertiesUtilities.collectionAsString(projectSet, " "));

                if (!categoriesToApply.isEmpty()) {
                    String categories = meta.getProperty("SORASCS.category", "");

                    Set<String> categorySet = PropertiesUtilities.string2Set(categories, " ");
                    for (String category : categoriesToApply) {
                        Set<String> cData = categoryMap.get(category);
                        if (mode == ModeT.ADD) {
                            categorySet.add(category);
                            // Skips a file whose enclosing directory is already in the category.
                            // For /p/data/x.csv the prefixes /, /p/, /p/data/ and /p/data/x.csv/
                            // are tried, so an entry /p/data/ blocks it; directory entries end in
                            // / because of their URIs.
                            String[] rnameParts = relativeName.split("/");
                            boolean found = false;
                            boolean parentIn = true;
                            String path = "";
                            for (int i = 0; i < rnameParts.length && !found && parentIn; i++) {
                                path += (rnameParts[i] == null ? "" : rnameParts[i]) + "/";
                                found = cData.contains(path);
                            }
                            if (!found) {

                                // Stops a category directory from being listed in itself: the
                                // relative name /p/c/ gives the same absolute path as category c
                                // of project p.
                                String f1 = new File("/" + project + "/" + category + "/").getAbsolutePath();
                                String f2 = new File((relativeName.startsWith("/") ? "" : "/") + relativeName + (relativeName.endsWith("/") ? "" : "/")).getAbsolutePath();
                                if (f1.equals(f2)) {
                                    System.out.println("Preventing adding category to itself");
                                } else {
                                    cData.add(relativeName);
                                }
                            }
                        } else {
                            // REMOVE drops the category from the file's set and the file from the
                            // category list.
                            categorySet.remove(category);
                            cData.remove(relativeName);
                        }


                        meta.setProperty("SORASCS.category", PropertiesUtilities.collectionAsString(categorySet, " "));

                    }
                }
                // A failed store for one file is ignored, and the lists are still written after
                // the loop.
                try {
                    PropertiesUtilities.safeStoreProperties(mtd, meta);
                } catch (IOException e) {
                }


            }
            // Category lists are written only after every file is processed, so each category file
            // is rewritten once.
            for (Map.Entry<String, Set<String>> entry : categoryMap.entrySet()) {
                File categoryDir = getCategoryDir(project, entry.getKey(), properties);
                File cMetaFile = getMetaFile(categoryDir);
                Properties cmtd = new Properties();
                try {

                    PropertiesUtilities.safeLoadProperties(cMetaFile, cmtd);
                    cmtd.setProperty("SORASCS.category_files", PropertiesUtilities.collectionAsString(entry.getValue(), ":"));
                    PropertiesUtilities.safeStoreProperties(cMetaFile, cmtd);
                } catch (IOException e) {
                    log.error("Failed to set project data", e);
                }

            }
            // The project list is written last.
            pmtd.setProperty("SORASCS.project_files", PropertiesUtilities.collectionAsString(pData, ":"));
            try {
                PropertiesUtilities.safeStoreProperties(metaFile, pmtd);
            } catch (IOException e) {
                log.error("Failed to set project data", e);
            }

        }
    }

    protected boolean matchesMimeTypes(DataHandler data, Collection mimeTypes) {
        boolean mimeMatches = false;
        Iterator i = mimeTypes.iterator();
        while (i.hasNext() && !mimeMatches) {
            MimeType mt = (MimeType) i.next();
            // Stops at the first element whose equals returns true for the handler's content-type
            // string. Elements must be MimeType, or the cast throws.
            mimeMatches = mt.equals(data.getContentType());
        }
        return mimeMatches;
    }

    /**
     * Maps a file to its metadata entry in a sibling .mtd directory: home/p/data.csv gives
     * home/p/.mtd/data.csv.properties.
     */
    protected File getMetaFile(File f) {
        String propertyFileName = "/.mtd/" + f.getName() + ".properties";
        File mtd = new File(f.getParentFile(), propertyFileName);
        // Creates the .mtd directory as a side effect, even when the caller only reads.
        mtd.getParentFile().mkdirs();
        return mtd;
    }

    /**
     * Resolves with the bag's project and category. Only ADMIN and DELETE add an ownership test;
     * READ, WRITE and IGNORE just resolve.
     */
    File checkFileAccess(String parent, Properties properties, IDataManager.PermissionsT permissions)
            throws SORASCSException {
        File f = checkFileAccess(parent, properties, true);
        if (permissions == IDataManager.PermissionsT.ADMIN || permissions == IDataManager.PermissionsT.DELETE) {
            Properties mtd = new Properties();
            gatherMetaData(f, mtd, properties);
            // The owner is the nearest SORASCS.user found walking up from the file. For a file in
            // project p owned by alice with no owner of its own, alice passes and bob fails.
            if (!properties.getProperty("SORASCS.user", "").equals(mtd.getProperty("SORASCS.user"))) {
                throw new SORASCSException(properties.getProperty("SORASCS.user") + " is not the owner of " + parent);
            }
        }
        return f;
    }

    /**
     * The category name is appended without checks and without requiring the directory to exist.
     */
    private File getCategoryDir(String project, String category, Properties properties) throws SORASCSException {
        File f = checkFileAccess(project, properties, false);
        return new File(f, category);
    }


    public static File makeRelative(String filename, Properties properties) {
        File f = new File(filename);
        // Relative paths come back unchanged.
        if (!f.isAbsolute()) {
            return f;
        }
        String dirHome = System.getProperty("sorascs.datawarehouse");
        if (dirHome == null) {
            dirHome = System.getProperty("catalina.home") + "/webapps";
        }
        String user = properties.getProperty("SORASCS.user");
        String home = dirHome + "/" + user;
        String sharedProj = dirHome + "/" + SHARED_PROJECTS;
        // When the home directory exists, its URI ends in /, so home/p/x.csv becomes p/x.csv. The
        // result comes from URI text, so characters such as spaces remain escaped as %20.
        String pfURIStr = f.toURI().toString();
        String homeURIStr = new File(home).toURI().toString();
        String shareURIStr = new File(sharedProj).toURI().toString();

        if (pfURIStr.startsWith(homeURIStr)) {
            pfURIStr = pfURIStr.substring(homeURIStr.length());

        } else if (pfURIStr.startsWith(shareURIStr)) {
            pfURIStr = pfURIStr.substring(shareURIStr.length());
        }
        return new File(pfURIStr);

    }

    /**
     * @param parent          the path specified, either relative or absolute. relative paths are relative to the current user's warehouse home
     * @param properties      a property list describing the parameters to this calling context
     * @param considerProject If this value is true, then the project/category will be considered in the path created by this function.
     * @return a file descriptor for the filename based on the parent
     * @throws SORASCSException
     */
    private File checkFileAccess(String parent, Properties properties, boolean considerProject)
            throws SORASCSException {
        // On Windows an absolute path is accepted only inside the caller's, the projectOwner's or
        // the shared root, and is returned without any project handling. On other systems absolute
        // paths go through the general path below and end up under home.
        File f = new File(parent);
        if (f.isAbsolute() && System.getProperty("os.name").contains("Windows")) {
            String warehouse = System.getProperty("sorascs.datawarehouse");
            if (warehouse == null) {
                warehouse = System.getProperty("catalina.home") + "/webapps";
            }
            String fileUser = properties.getProperty("SORASCS.user");
            String fileOwner = properties.getProperty("SORASCS.projectOwner", "");
            if ((fileUser != null && isInside(f, warehouse + "/" + fileUser))
                    || (!"".equals(fileOwner) && isInside(f, warehouse + "/" + fileOwner))
                    || isInside(f, warehouse + "/" + SHARED_PROJECTS)) {
                return f;
            }
            throw new SORASCSException("Attempt to access a file outside user's SORASCS directories");

        }


        // Same root resolution as in the other methods.
        String dirHome = System.getProperty("sorascs.datawarehouse");
        if (dirHome == null) {
            dirHome = System.getProperty("catalina.home") + "/webapps";
        }
        if (dirHome == null) {
            throw new SORASCSException("Could not determine the root directory for data...'sorascs.datawarehouse ' and ' 'tomcat.home' are not set.");
        }
        String user = properties.getProperty("SORASCS.user");
        if (user == null) {
            throw new SORASCSException("Could not determine user directory.");
        }
        // A projectOwner in the bag makes paths resolve under that owner's home instead of the
        // caller's.
        String owner = user;
        String projectOwner = properties.getProperty("SORASCS.projectOwner", "");

        if (!"".equals(projectOwner)) {
            owner = projectOwner;
        }


        String home = dirHome + "/" + owner;
        String parentDirectory = home + "/";
        String projectPart = "";
        if (considerProject) {
            String projectProp = properties.getProperty("SORASCS.project");
            String project = projectProp;
            if (projectProp != null) {
                // A project of the form name>owner switches home to that owner and checks the
                // caller against the Project table's access list.
                if (projectProp.contains(">")) {
                    String[] split = projectProp.split(">");
                    project = split[0];
                    home = dirHome + "/" + split[1];
                    owner = split[1];

                    parentDirectory = home + "/";
                    if (!checkProjectAccess(projectProp, user)) {
                        throw new SORASCSException(user + " does not have permission to access " + project);
                    }
                } else if (!"".equals(projectOwner)) {
                    if (!checkProjectAccess(project, user)) {
                        throw new SORASCSException(user + " does not have permission to access " + project);
                    }
                }
                // Keeps the project name from appearing twice: with project p, the parent /p/data
                // becomes /data and projectPart becomes p//data, which File treats as p/data.
                if (parent.startsWith(project) || parent.startsWith("/" + project)) {
                    parent = parent.substring(parent.indexOf(project) + project.length());
                }
                projectPart += project + "/";
                String category = properties.getProperty("SORASCS.category");
                if (category != null) {
                    if (parent.startsWith(category) || parent.startsWith("/" + category)) {
                        parent = parent.substring(parent.indexOf(category) + category.length());
                    }
                    projectPart += category + "/";
                }
            }
        }
        // A null parent contributes nothing, so the result is just the project and category
        // prefix.
        projectPart += parent == null ? "" : parent;
        String categoryName = null;
        String projectName = null;
        String categoryPath = null;
        // With two or more segments, the first two non-empty ones are taken as project and
        // category and written into the caller's bag. For example, p/c/x.csv sets p and c, while a
        // single segment such as p or p/ sets nothing.
        if (projectPart.length() > 0 && projectPart.split("/").length > 1) {
            String[] projectInfo = projectPart.split("/");
            for (int i = 0; i < projectInfo.length; i++) {
                String s = projectInfo[i];


                if (s.length() > 0 && (projectName == null || categoryName == null)) {
                    if (projectName == null) {
                        projectName = s;
                        properties.put("SORASCS.project", projectName);
                        //check for access
                        if (!checkProjectAccess(projectName, user)) {
                            throw new SORASCSException(user + " does not have permission to access " + projectName);
                        }
                    } else if (categoryName == null) {
                        categoryName = s;
                        properties.put("SORASCS.category", categoryName);

                    }
                }
            }
            if (projectName != null && categoryName != null) {
                categoryPath = projectName + "/" + categoryName;
            }
        }

        // parentDirectory ends in /, so the path is home/ plus projectPart.
        String path = parentDirectory + projectPart;
        boolean isGloballyShared = false;
        File parentDir = new File(path);
        // A missing target inside an existing category directory is treated as stale: its metadata
        // and its list entries are removed. Otherwise the same relative path is retried under
        // sharedProjects.
        if (!parentDir.exists()) {
            try {
                if (categoryPath != null && parentDir.getParentFile().exists()) {
                    // Removing unused meta data
                    removeUnusedMeta(parentDir, parentDirectory, projectPart, projectName, categoryName);
                } else {
                    parentDirectory = dirHome + "/" + SHARED_PROJECTS + "/";
                    isGloballyShared = true;
                    path = parentDirectory + projectPart;
                    parentDir = new File(path);
                    if (!parentDir.exists() && categoryPath != null && parentDir.getParentFile().exists()) {
                        // Removing unused meta data
                        removeUnusedMeta(parentDir, parentDirectory, projectPart, projectName, categoryName);
                    }
                    // The containment check below then uses the shared root, and globally shared
                    // projects skip the access-list test.
                    home = dirHome + "/" + SHARED_PROJECTS;
                }
            } catch (IOException e) {
                System.err.println("Could not locate '" + parentDirectory.replace(dirHome, "") + "' on the SORASCS Server. Error: " + e.getMessage());
                e.printStackTrace();
                // If the cleanup fails, the shared root still becomes the bound.
                home = dirHome + "/" + SHARED_PROJECTS;
            }
        }

        // The project's metadata is read as the owner, in a copy of the bag, so it resolves in the
        // owner's home. projectName is a single segment, so that nested call does not come back
        // into this block.
        if (projectName != null) {
            Properties p = new Properties();
            p.putAll(properties);
            p.put("SORASCS.user", owner);
            Properties mtd = getMetaData(projectName, p, false);

            // Access is granted to the project's SORASCS.user and to every name in its
            // ';'-separated accessList.
            Set<String> users = PropertiesUtilities.string2Set(mtd.getProperty("SORASCS.accessList", ""), ";");
            users.add(mtd.getProperty("SORASCS.user"));

            if (!users.contains(properties.getProperty("SORASCS.user")) && !isGloballyShared) {
                throw new SORASCSException(user + " does not have  permission to access  " + projectName);
            }
        }
        // A final canonical check that the result stays under the chosen home, which rejects ..
        // steps and symbolic links leading out.
        if (!isInside(parentDir, home)) {
            throw new SORASCSException("Attempt to access a file outside user's SORASCS directories");
        }
        return parentDir;

    }

    /**
     * Compares canonical paths and uses base plus separator as the prefix, so /w/alice2 is not
     * inside /w/alice, while /w/alice itself counts as inside.
     */
    private static boolean isInside(File f, String base) throws SORASCSException {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = f.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            throw new SORASCSException("Could not resolve " + f.getPath(), e);
        }
    }

    /**
     * Accepts only a name that canonicalises to a direct child of dir, so "..", "../x" and "a/b"
     * are rejected.
     */
    private static File resolveChild(File dir, String name) throws SORASCSException {
        File child = new File(dir, name);
        try {
            File parent = child.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(dir.getCanonicalFile())) {
                throw new SORASCSException("Invalid name: " + name);
            }
        } catch (IOException e) {
            throw new SORASCSException("Invalid name: " + name, e);
        }
        return child;
    }

    /**
     * Removes the missing path's own metadata entry and then removes its text from the category
     * and project lists. dirHome here receives the resolved home with its trailing slash.
     */
    private void removeUnusedMeta(File file, String dirHome, String relativePath, String projectName, String categoryName) throws IOException {
        // Removing unused meta data
        File fileProperties = new File(file.getParent() + "/.mtd/" + file.getName() + ".properties");
        if (fileProperties.exists())
            fileProperties.delete();

        Properties meta = new Properties();
        File catProperties = new File(dirHome + projectName + "/.mtd/" + categoryName + ".properties");
        if (catProperties.exists()) {
            PropertiesUtilities.safeLoadProperties(catProperties, meta);
            String categoryFiles = meta.getProperty("SORASCS.category_files");
            // A plain text replace removes every occurrence of relativePath from the list, and the
            // replacements below tidy the separators left behind.
            categoryFiles = categoryFiles.replace(relativePath, "");
            if (categoryFiles.startsWith("\\:")) {
                categoryFiles = categoryFiles.substring(2);
            }
            if (categoryFiles.endsWith("\\:")) {
                categoryFiles = categoryFiles.substring(0, categoryFiles.length() - 2);
            }
            if (categoryFiles.indexOf(":\\:") > 0) {
                categoryFiles = categoryFiles.replace(":\\:", ":\\");
            }
            meta.setProperty("SORASCS.category_files", categoryFiles);
            PropertiesUtilities.safeStoreProperties(catProperties, meta);
            meta.clear();
        }

        // The project's entry sits at home/.mtd/project.properties, the same place getMetaFile
        // uses for the project directory.
        File projectProperties = new File(dirHome + "/.mtd/" + projectName + ".properties");
        if (projectProperties.exists()) {
            PropertiesUtilities.safeLoadProperties(projectProperties, meta);
            String projectFiles = meta.getProperty("SORASCS.project_files");
            projectFiles = projectFiles.replace(relativePath, "");
            if (projectFiles.startsWith("\\:")) {
                projectFiles = projectFiles.substring(2);
            }
            if (projectFiles.endsWith("\\:")) {
                projectFiles = projectFiles.substring(0, projectFiles.length() - 2);
            }
            if (projectFiles.indexOf(":\\:") > 0) {
                projectFiles = projectFiles.replace(":\\:", ":\\");
            }
            meta.setProperty("SORASCS.project_files", projectFiles);
            PropertiesUtilities.safeStoreProperties(projectProperties, meta);
        }
    }


    public Properties getMimeMappings() {
        Properties p = new Properties();
        // Returns a copy of the map, so callers cannot change TypeNameMap through it.
        p.putAll(TypeNameMap);

        return p;
    }

    public void createNewType(String name, String mimetype, Properties properties)
            throws SORASCSException {
        // MIME types are unique keys, and a repeat is refused with the existing name in the
        // message.
        if (TypeNameMap.containsKey(mimetype)) {
            throw new SORASCSException("A MIME type for this already exists: " + TypeNameMap.get(mimetype));
        }
        // Only types based on SORASCS.extension are handled; any other basedOn value returns
        // without effect and without error.
        if (properties.getProperty("SORASCS.basedOn", "none").equals("SORASCS.extension")) {

            ExtendableExtensionMimeDetector d = (ExtendableExtensionMimeDetector) MimeUtil.getMimeDetector(EXT_EXTENSION_DETECTOR);
            // For example, "gml,graphml" creates two Type rows that share the name and MIME type,
            // one for each pattern.
            String[] extensions = properties.getProperty("SORASCS.extensions", "").split(",");


            // Without the registered detector the database is left untouched, but the name is
            // still recorded in TypeNameMap below.
            if (d != null) {
                Session session = getSessionFactory().openSession();
                Transaction t = session.beginTransaction();
                for (String ext : extensions) {
                    d.addMimeType(mimetype, ext);
                    Type type = new Type();
                    type.setName(name);
                    type.setMimeType(mimetype);
                    type.setBasedOn("extension");
                    type.setPattern(ext);
                    session.saveOrUpdate(type);
                }
                t.commit();
                session.close();
            }
            TypeNameMap.put(mimetype, name);

        }
    }

    /**
     * Adds user to the ';'-separated accessList in the project's metadata, which checkFileAccess
     * reads. The database copy is updated afterwards for checkProjectAccess and for shared-project
     * listings, so the two have to stay in step.
     */
    public void grantAccessToProject(String project, String user, Properties properties) throws SORASCSException {
        checkIsProject(project, properties);
        File pF = checkFileAccess(project, properties, false);
        File mtd = getMetaFile(pF);
        Properties realMtd = new Properties();
        if (mtd.exists()) {
            try {
                PropertiesUtilities.safeLoadProperties(mtd, realMtd);
            } catch (Exception e) {
                log.debug(e);
            }
        }

        Set<String> acl = PropertiesUtilities.string2Set(realMtd.getProperty("SORASCS.accessList", ""), ";");
        acl.add(user);
        String aclProp = PropertiesUtilities.collectionAsString(acl, ";");
        realMtd.setProperty("SORASCS.accessList", aclProp);

        try {
            PropertiesUtilities.safeStoreProperties(mtd, realMtd);
        } catch (Exception e) {
            throw new SORASCSException("Failed to set type on " + project, e);
        }
        // Called only after the metadata file is stored, so a failed store leaves the database
        // unchanged.
        updateProjectInDB(project, properties, aclProp);
    }

    /**
     * The row is keyed by project name and the caller's user as owner. Exactly one match is
     * updated, none creates a new row, and several matches are left unchanged.
     */
    protected void updateProjectInDB(String project, Properties properties, String aclProp) {
        String owner = properties.getProperty("SORASCS.user", "");
        Session s = null;
        try {
            s = getSessionFactory().openSession();
            List<Project> list = s.createCriteria(Project.class).add(
                    Restrictions.and(Restrictions.eq("name", project), Restrictions.eq("owner", owner))).list();
            if (list.size() == 1) {
                Project p = list.iterator().next();
                Transaction t = s.beginTransaction();
                // The trailing ; lets checkProjectAccess test for "user;". For example, bob;carol
                // is stored as bob;carol; and matches bob.
                p.setAcl(aclProp + ";");
                s.save(p);
                t.commit();
            } else if (list.size() == 0) {
                Project p = new Project();
                p.setAcl(aclProp + ";");
                p.setName(project);
                p.setOwner(owner);

                Transaction t = s.beginTransaction();
                s.save(p);
                t.commit();
            }
        } finally {
            s.close();
        }
    }

    /**
     * Removing a user who is not in the list leaves it unchanged, but both the file and the
     * database row are still rewritten.
     */
    public void revokeAccessToProject(String project, String user, Properties properties) throws SORASCSException {
        checkIsProject(project, properties);
        File pF = checkFileAccess(project, properties, false);
        File mtd = getMetaFile(pF);
        Properties realMtd = new Properties();
        if (mtd.exists()) {
            try {
                PropertiesUtilities.safeLoadProperties(mtd, realMtd);
            } catch (Exception e) {
                log.debug(e);
            }
        }

        Set<String> acl = PropertiesUtilities.string2Set(realMtd.getProperty("SORASCS.accessList", ""), ";");
        acl.remove(user);

        String aclProp = PropertiesUtilities.collectionAsString(acl, ";");
        realMtd.setProperty("SORASCS.accessList", aclProp);

        try {
            PropertiesUtilities.safeStoreProperties(mtd, realMtd);
        } catch (Exception e) {
            throw new SORASCSException("Failed to set type on " + project, e);
        }
        updateProjectInDB(project, properties, aclProp);
    }

    public String[] projectSharedWith(String project, Properties properties)
            throws SORASCSException {
        checkIsProject(project, properties);
        File pF = checkFileAccess(project, properties, false);
        File mtd = getMetaFile(pF);
        Properties realMtd = new Properties();
        if (mtd.exists()) {
            try {
                PropertiesUtilities.safeLoadProperties(mtd, realMtd);
            } catch (Exception e) {
                log.debug(e);
            }
        }
        String owner = realMtd.getProperty("SORASCS.user");
        String aclProp = realMtd.getProperty("SORASCS.accessList", "");
        // The owner comes first, then the ACL entries. For example, owner alice with accessList
        // "bob;carol" gives alice, bob and carol; an empty list gives only alice.
        return (owner + ("".equals(aclProp) ? "" : ";") + aclProp).split(";");
    }


    protected boolean checkProjectAccess(String project, String user, String owner) {
        // The owner needs no database lookup.
        if (user.equals(owner)) {
            return true;
        }
        Session s = null;
        try {
            s = getSessionFactory().openSession();
            List<Project> list = s.createCriteria(Project.class).add(
                    Restrictions.and(Restrictions.eq("name", project), Restrictions.eq("owner", owner))).list();
            // A project missing from the table is inaccessible to everyone except its owner.
            if (list.isEmpty()) {
                return false;
            }
            Project p = list.iterator().next();
            return p.getAcl().contains(user + ";");

        } finally {
            s.close();
        }
    }

    /**
     * Projects without the &lt;project&gt;&gt;&lt;owner&gt; syntax are always accessible.
     */
    protected boolean checkProjectAccess(String project, String user) {
        // project>owner is split into the name and the owner for the database check.
        if (project.contains(">")) {
            String[] s = project.split(">");
            return checkProjectAccess(s[0], user, s[1]);
        }
        return true;
    }


    protected Set<String> getSharedProjectsWithAcccess(Properties p) {
        Session s = null;
        String user = p.getProperty("SORASCS.user", "****");
        Set<String> projects = new HashSet<String>();
        try {
            s = getSessionFactory().openSession();
            // Matches any row whose acl contains "user;" and returns each as name>owner. Being a
            // set, the result drops duplicates and has no fixed order.
            List<Project> list = s.createCriteria(Project.class).add(
                    Restrictions.like("acl", user + ";", MatchMode.ANYWHERE)).list();
            for (Project proj : list) {
                projects.add(proj.getName() + ">" + proj.getOwner());
            }
        } finally {
            s.close();
        }
        return projects;
    }

}
