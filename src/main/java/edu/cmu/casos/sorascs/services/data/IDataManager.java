/*
 * Declares the remote data-manager operations published as a JAX-WS web service: file and
 * directory transfer, metadata, types, ownership, projects, categories and sharing. Binary content
 * is passed as a DataHandler marked application/octet-stream. Properties maps cross the wire
 * through PropertiesAdapter, both as arguments and as return values. Every operation except
 * getMimeMappings takes a trailing properties argument and declares SORASCSException. The string
 * constants and PermissionsT at the end are shared definitions with no behaviour of their own
 * here.
 */
package edu.cmu.casos.sorascs.services.data;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Each WebParam name fixes the element name on the wire. Java parameter names can change freely,
 * but the name attributes are part of the contract with existing clients.
 */
@WebService
public interface IDataManager {

    /**
     * Parent and filename arrive separately, with one data stream per call; XmlMimeType marks that
     * stream as binary octet-stream content.
     */
    @WebMethod
    void uploadFile(@WebParam(name = "parent") String parent,
                    @WebParam(name = "filename") String filename,
                    @WebParam(name = "data") @XmlMimeType("application/octet-stream") DataHandler data,
                    @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws
            SORASCSException;

    /**
     * Same shape as uploadFile, except that one DataHandler carries the content for a whole named
     * directory.
     */
    @WebMethod
    void uploadDirectory(@WebParam(name = "parent") String parent,
                         @WebParam(name = "name") String name,
                         @WebParam(name = "data") @XmlMimeType("application/octet-stream") DataHandler data,
                         @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws
            SORASCSException;

    /**
     * The content is returned as a DataHandler, which callers read through its input stream.
     */
    @WebMethod
    DataHandler downloadFile(@WebParam(name = "pathToFile") String pathToFile,
                             @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws
            SORASCSException;

    /**
     * Takes the same pathToFile element as downloadFile but returns a single stream for a
     * directory.
     */
    @WebMethod
    DataHandler downloadDirectory(@WebParam(name = "pathToFile") String pathToFile,
                                  @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws
            SORASCSException;

    /**
     * The method-level adapter converts the returned Properties, and the parameter-level adapter
     * converts the caller's properties.
     */
    @WebMethod
    @XmlJavaTypeAdapter(PropertiesAdapter.class)
    Properties getMetaData(@WebParam(name = "path") String path,
                           @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * The map to store and the trailing properties map have separate element names, so they are
     * never merged in transit.
     */
    @WebMethod
    void setMetaData(@WebParam(name = "path") String path,
                     @WebParam(name = "metaData") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties metaData,
                     @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Types are plain strings; setType below writes what this reads.
     */
    @WebMethod
    String getType(@WebParam(name = "path") String path,
                   @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void setType(@WebParam(name = "path") String path,
                 @WebParam(name = "type") String type,
                 @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Registers a type name paired with a MIME type string.
     */
    @WebMethod
    void createNewType(@WebParam(name = "name") String name,
                       @WebParam(name = "mimetype") String mimetype,
                       @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Owner is a plain string; getOwner below reads it back for the same path.
     */
    @WebMethod
    void setOwner(@WebParam(name = "path") String path,
                  @WebParam(name = "owner") String owner,
                  @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    String getOwner(@WebParam(name = "path") String path,
                    @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Source is a plain string; getSource below reads it back for the same path.
     */
    @WebMethod
    void setSource(@WebParam(name = "path") String path,
                   @WebParam(name = "source") String source,
                   @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    String getSource(@WebParam(name = "path") String path,
                     @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Takes only the properties argument and returns project names as a String array.
     */
    @WebMethod
    String[] getProjects(@WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void newProject(@WebParam(name = "name") String name,
                    @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void deleteProject(@WebParam(name = "name") String name,
                       @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Takes the current name and the new name as separate elements.
     */
    @WebMethod
    void renameProject(@WebParam(name = "name") String name,
                       @WebParam(name = "newName") String newName,
                       @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * The copy's name is a separate element, so the source project keeps its own name.
     */
    @WebMethod
    void copyProject(@WebParam(name = "name") String name,
                     @WebParam(name = "copyName") String copyName,
                     @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * A data item is linked by project name and repository path.
     */
    @WebMethod
    void addDataToProject(@WebParam(name = "project") String project,
                          @WebParam(name = "path") String path,
                          @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Services are linked by a reference string, not a path.
     */
    @WebMethod
    void addServiceToProject(@WebParam(name = "project") String project,
                             @WebParam(name = "serviceRef") String serviceRef,
                             @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void removeDataFromProject(@WebParam(name = "project") String project,
                               @WebParam(name = "path") String path,
                               @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void removeServiceFromProject(@WebParam(name = "project") String project,
                                  @WebParam(name = "serviceRef") String serviceRef,
                                  @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Returns paths as strings, while getServicesForProject returns one Properties map per array
     * element.
     */
    @WebMethod
    String[] getProjectData(@WebParam(name = "project") String project,
                            @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    @XmlJavaTypeAdapter(PropertiesAdapter.class)
    Properties[] getServicesForProject(@WebParam(name = "project") String project,
                                       @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    String[] getProjectCategories(@WebParam(name = "project") String project,
                                  @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * For the same arguments, getDataForCategoryAsMetaData returns Properties maps instead of
     * strings.
     */
    @WebMethod
    String[] getDataForCategory(@WebParam(name = "project") String project,
                                @WebParam(name = "category") String category,
                                @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    @XmlJavaTypeAdapter(PropertiesAdapter.class)
    Properties[] getDataForCategoryAsMetaData(@WebParam(name = "project") String project,
                                              @WebParam(name = "category") String category,
                                              @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void newCategory(@WebParam(name = "project") String project,
                     @WebParam(name = "category") String category,
                     @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void dropCategory(@WebParam(name = "project") String project,
                      @WebParam(name = "category") String category,
                      @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * The category is identified by project plus oldName, and newName replaces it.
     */
    @WebMethod
    void renameCategory(@WebParam(name = "project") String project,
                        @WebParam(name = "oldName") String oldName,
                        @WebParam(name = "newName") String newName,
                        @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;


    /**
     * The item is identified by its path, and newName replaces its name.
     */
    @WebMethod
    void renameData(@WebParam(name = "path") String path,
                    @WebParam(name = "newName") String newName,
                    @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * The only operation with no parameters and no declared SORASCSException; any failure reaches
     * the client as an unchecked fault.
     */
    @WebMethod
    @XmlJavaTypeAdapter(PropertiesAdapter.class)
    Properties getMimeMappings();


    /**
     * Grants are keyed by project and user name; revokeAccessToProject takes the same pair.
     */
    @WebMethod
    void grantAccessToProject(@WebParam(name = "project") String project,
                              @WebParam(name = "user") String user,
                              @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    @WebMethod
    void revokeAccessToProject(@WebParam(name = "project") String project,
                               @WebParam(name = "user") String user,
                               @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Returns the user names as a String array.
     */
    @WebMethod
    String[] projectSharedWith(@WebParam(name = "project") String project,
                               @WebParam(name = "properties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties properties) throws SORASCSException;

    /**
     * Some values carry the SORASCS. prefix and some do not, and several differ from their
     * constant names (APPLY_TO_CHILDREN is overrideChildren, FILE_SIZE is size), so match on the
     * values.
     */
    public static final String MERGE_TYPES = "mergeTypes";
    public static final String APPLY_TO_CHILDREN = "overrideChildren";
    public static final String SORASCS_TYPE = "SORASCS.type";
    /**
     * SORASCS.source and the plain SOURCE below are distinct strings, so neither can stand in for
     * the other.
     */
    public static final String SORASCS_SOURCE = "SORASCS.source";
    public static final String LAST_MODIFIED = "lastModified";
    public static final String FILE_SIZE = "size";
    public static final String PROJECT_FILES = "SORASCS.project_files";
    public static final String CATEGORY_FILES = "SORASCS.category_files";
    public static final String SOURCE = "SOURCE";
    public static final String SINK = "SINK";
    public static final String USAGE_DEFAULT_KEY = "SORASCS.usage_default";
    public static final String PROJECT_KEY = "SORASCS.project";
    public static final String CATEGORY_KEY = "SORASCS.category";
    public static final String IS_PROJECT = "SORASCS.is_project";
    public static final String INCLUDE_CATEGORIZED = "INCLUDECATEGORIZED";
    public static final String IS_CATEGORY = "SORASCS.is_category";
    public static final String FILTERS = "SORASCS.category_filters";
    public static final String NAME = "SORASCS.name";
    /**
     * These values end in upper case, and Properties keys are case-sensitive, so SORASCS.path
     * would not match.
     */
    public static final String IS_CONTAINER = "SORASCS.CONTAINER";
    public static final String PATH = "SORASCS.PATH";
    public static final String PATH_IN_CATEGORY = "SORASCS.pathInCategory";

    /**
     * The filter constant values are shortened: SORASCS.filter and SORASCS.extension differ from
     * the constant names.
     */
    public static final String FILTER_TYPES = "SORASCS.filter";
    public static final String FILTER_ON_EXTENSION = "SORASCS.extension";
    public static final String FILTER_BASED_ON = "SORASCS.basedOn";
    public static final String FILTER_EXTENSIONS = "SORASCS.extensions";
    public static final String ACCESS_LIST = "SORASCS.accessList";
    public static final String WORKSPACE_KEY = "SORASCS.wkspc";
    public static final String IS_SHARED = "SORASCS.isShared";
    public static final String PROJECT_SERVICES = "SORASCS.serviceRefs";
    public static final String SERVICE_TYPE = "SORASCS.serviceType";
    public static final String SERVICE_NAME = "SORASCS.serviceName";
    public static final String SERVICE_REF = "SORASCS.serviceRef";
    public static final String PROJECT_OWNER = "SORASCS.projectOwner";

    /**
     * Seven access values are declared, with IGNORE included alongside the access levels.
     */
    public enum PermissionsT {READ, WRITE, MODIFY, ALL, ADMIN, DELETE, IGNORE}
}
