/*
 * Imports GitHub JSON-lines data into DynamicMetaNetworks: event files become User and Repo
 * nodesets, a User x Repo graph and per-event-type graphs, and optional user, gender, language,
 * repo and follower files add node properties and links. read first runs importEvents, which fills
 * a supplied network, one new network per file, or one combined network. It then turns change
 * events off on every result, applies the extra files, and can derive further networks per
 * keyframe through matrix algebra, restoring the event settings in a finally block. Static versus
 * dynamic mode depends only on whether dateInfo has an aggregation option; null means static, with
 * no date binding and metaMatrix emulation.
 */
package edu.cmu.casos.dataimport.github;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonImporter;
import edu.cmu.casos.dataimport.json.JsonLineReader;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.gui.controls.date.DatePatternSample;
import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraController;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixOperation;
import edu.cmu.casos.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on AbstractGraphImporter for the work queue, the cancel flag, the
 * separate-result-per-file option and result registration. All settings are read when read or an
 * import method runs, so they must be set before that call.
 */
public class GitHubImporter extends AbstractGraphImporter {
    /**
     * Final, so setImportFileMap copies entries into it rather than swapping the reference. A file
     * type with no entry makes get return null, and the matching import step then returns at once.
     */
    private final GitHubFileTypeImportMap githubFilesMap = new GitHubFileTypeImportMap();
    /**
     * When non-null, importEvents adds every file's events into this network instead of creating
     * new ones.
     */
    private DynamicMetaNetwork dynamicMetaNetworkToPopulate;
    /**
     * Id for the combined network only; null falls back to "GitHub". Per-file networks take their
     * file name instead.
     */
    private String dynamicMetaNetworkName;
    /**
     * Dates are parsed as strings in the DyNetML pattern; the aggregation option on this object is
     * also the static/dynamic switch read by isStatic.
     */
    private final DateInfo dateInfo = new DateInfo(DateType.DATE_STRING, DatePatternSample.DYNETML.toString());
    /**
     * When true, event graphs in every keyframe are binarized after each file's events are read.
     */
    private boolean createBinaryEventGraphs = false;
    private boolean createDerivedGraphs = true;
    /**
     * Its value selects the extra graph bindings for a record and is also passed to the User x
     * Repo binding.
     */
    private final JsonField typeField = new JsonField("type", String.class);
    /**
     * Only bound as the date field in dynamic mode; in static mode created_at is ignored.
     */
    private final JsonField createdAtField = new JsonField("created_at", String.class);
    /**
     * Maps each event type to the extra graph bindings that the anonymous JsonImporter populates
     * per record.
     */
    private GitHubEventGraphBindings eventGraphBindings;
    private boolean createNewNodes = true;

    public boolean isCreateNewNodes() {
        return createNewNodes;
    }

    public void setCreateNewNodes(boolean createNewNodes) {
        this.createNewNodes = createNewNodes;
    }

    public GitHubImporter() {
        super();
        eventGraphBindings = new GitHubEventGraphBindings();
    }

    // Files to import, per GitHub file type

    public void setImportFileMap(GitHubFileTypeImportMap githubFilesMap) {
        // Copies entries from the given map into the final field, so the caller's map object is
        // not kept.
        this.githubFilesMap.set(githubFilesMap);
    }

    public GitHubFileTypeImportMap.Value getImportFiles(GitHubFileType fileType) {
        return githubFilesMap.get(fileType);
    }

    // DynamicMetaNetwork info
    public DynamicMetaNetwork getDynamicMetaNetworkToPopulate() {
        return dynamicMetaNetworkToPopulate;
    }

    public void setDynamicMetaNetworkToPopulate(DynamicMetaNetwork dynamicMetaNetworkToPopulate) {
        this.dynamicMetaNetworkToPopulate = dynamicMetaNetworkToPopulate;
    }

    public String getCreateNewMetaMatrixId() {
        return dynamicMetaNetworkName;
    }

    public void setCreateNewMetaMatrixId(String dynamicMetaNetworkName) {
        this.dynamicMetaNetworkName = dynamicMetaNetworkName;
    }

    // Aggregation

    public void setAggregation(MetaDateUtils.DateIncrementOption incrementOption, int incrementAmount) {
        // Any non-null option makes isStatic false, so later imports bind events to created_at and
        // spread them over dated keyframes.
        dateInfo.setAggregationOption(incrementOption);
        dateInfo.setAggregationAmount(incrementAmount);
    }

    public void clearAggregation() {
        // Only the option is cleared; the amount stays set but is not consulted while isStatic
        // returns true.
        dateInfo.setAggregationOption(null);
    }

    public DateInfo getDateInfo() {
        return dateInfo;
    }

    public void setCreateDerivedGraphs(boolean createDerivedGraphs) {
        this.createDerivedGraphs = createDerivedGraphs;
    }

    public boolean isCreateDerivedGraphs() {
        return createDerivedGraphs;
    }

    public boolean isCreateBinaryEventGraphs() {
        return createBinaryEventGraphs;
    }

    public void setCreateBinaryEventGraphs(boolean createBinaryEventGraphs) {
        this.createBinaryEventGraphs = createBinaryEventGraphs;
    }

    private boolean isStatic() {
        return dateInfo.getAggregationOption() == null;
    }

    private boolean isDynamic() {
        return !isStatic();
    }

    @Override
    public void read(String... filenames) throws Exception {
        // Events come first because every later step works on the networks this call returns or
        // registers.
        List<DynamicMetaNetwork> resultList = importEvents(Arrays.asList(filenames));

        Map<DynamicMetaNetwork, Boolean> enableEventsSettings = new HashMap<>();
        for (DynamicMetaNetwork dynamicMetaNetwork : resultList) {
            // setEnableEvents returns the previous flag, which is stored so the finally block can
            // put back each network's own setting.
            boolean wasEnabled = dynamicMetaNetwork.setEnableEvents(false);
            enableEventsSettings.put(dynamicMetaNetwork, wasEnabled);
        }
        try {
            // importUsers must run before createDerivedNetworks, because it builds the User x
            // Company graph that the shared-company fold reads.
            importUsers(resultList);
            importUserGender(resultList);
            importUserLanguage(resultList);
            importRepos(resultList);
            importFollowers(resultList);
            // Derived graphs are built per network after every extra file is applied, so FOLLOWERS
            // and USER_COMPANY links are present by then.
            if (isCreateDerivedGraphs()) {
                for (DynamicMetaNetwork dynamicMetaNetwork : resultList) {
                    createDerivedNetworks(dynamicMetaNetwork);
                }
            }
        } finally {
            // Runs even if an import throws, so no network is left with events disabled; each gets
            // one change event after the whole batch.
            for (Map.Entry<DynamicMetaNetwork, Boolean> entry : enableEventsSettings.entrySet()) {
                entry.getKey().setEnableEvents(entry.getValue());
                entry.getKey().fireChangeEvent();
            }
        }
    }

    /**
     * Chooses one of three modes: a supplied network, one network per file, or one combined
     * network. Cancellation is checked before each file, so files read before a cancel stay
     * imported.
     */
    public List<DynamicMetaNetwork> importEvents(Collection<String> filenames) throws Exception {
        List<DynamicMetaNetwork> resultList = new ArrayList<>();
        DynamicMetaNetwork dynamicMetaNetwork;
        if (getDynamicMetaNetworkToPopulate() != null) {
            dynamicMetaNetwork = getDynamicMetaNetworkToPopulate();

            // we track this because we need to notify the user the dynamicMetaNetwork has changed
            // after events have been turned off.
            resultList.add(dynamicMetaNetwork);
            // Holds the previous flag so the finally block restores it even when a file fails to
            // import.
            boolean enableEvents = dynamicMetaNetwork.setEnableEvents(false);
            try {
                // if the user chose to add to the dynamic network, then we may
                // have to switch metaMatrix emulation off:
                dynamicMetaNetwork.setMetaMatrixEmulation(dynamicMetaNetwork.isMetaMatrixEmulation()
                        && isStatic());
                for (String filename : filenames) {
                    if (isCanceled()) {
                        break;
                    }
                    // The supplied network is not passed through addResult, so its id is left
                    // unchanged.
                    importEvents(dynamicMetaNetwork, filename);
                }
            } finally {
                dynamicMetaNetwork.setEnableEvents(enableEvents);
                dynamicMetaNetwork.fireChangeEvent();
            }

        } else if (isCreateSeparateResultPerFile()) {
            for (String filename : filenames) {
                if (isCanceled()) {
                    break;
                }
                // Each file gets its own network whose id is the file name without extension, e.g.
                // "events-2015.json" gives "events-2015".
                dynamicMetaNetwork = new DynamicMetaNetwork();
                dynamicMetaNetwork.setMetaMatrixEmulation(isStatic());
                importEvents(dynamicMetaNetwork, filename);
                addResult(dynamicMetaNetwork,
                        FileUtils.getFilenameNoExtension(filename),
                        resultList);
            }
        } else {
            dynamicMetaNetwork = new DynamicMetaNetwork();
            dynamicMetaNetwork.setMetaMatrixEmulation(isStatic());
            // In static mode one empty keyframe is added up front, so events from all files land
            // in that single keyframe.
            if (isStatic()) {
                dynamicMetaNetwork.addKeyframe(new MetaMatrix());
            }
            for (String filename : filenames) {
                if (isCanceled()) {
                    break;
                }
                importEvents(dynamicMetaNetwork, filename);
            }

            // The combined network is named only after all files are read, whether or not the loop
            // was cancelled.
            addResult(dynamicMetaNetwork,
                    getCreateNewMetaMatrixId() == null ? "GitHub" : getCreateNewMetaMatrixId(),
                    resultList);
        }

        return resultList;
    }

    /**
     * Builds a fresh JsonScript per file, then reads the file through a JsonImporter that also
     * fills the per-type graphs bound in eventGraphBindings.
     */
    private void importEvents(DynamicMetaNetwork dynamicMetaNetwork, String filename) throws Exception {
        // Json Script
        JsonScript jsonScript = new JsonScript();
        // With a date binding, each event's created_at decides its keyframe under the aggregation
        // settings; without one, events go where the network's existing keyframes place them.
        if (isDynamic()) {
            jsonScript.setDateBinding(dateInfo, createdAtField);
        }

        // Both nodesets are declared for creation so the User x Repo binding has source and target
        // nodesets.
        jsonScript.addNodesetToCreate(GitHubNodeset.USER.info);
        jsonScript.addNodesetToCreate(GitHubNodeset.REPO.info);

        // Binds actor.login_h as the source node and repo.name_h as the target node for every
        // event record.
        jsonScript.addGraphBinding(new GraphInfo("User x Repo", GitHubNodeset.USER.info, GitHubNodeset.REPO.info),
                new JsonField("actor.login_h"),
                new JsonField("repo.name_h"),
                null,
                typeField);

        // importer
        JsonImporter jsonImporter = new JsonImporter() {
            @Override
            public void populate(
                    DynamicMetaNetwork dynamicMetaNetwork, JsonScript jsonScript,
                    JSONObject jsonObject) {
                // The script's own bindings are applied first, so the user and repo nodes exist
                // before the per-type graphs link them.
                super.populate(dynamicMetaNetwork, jsonScript, jsonObject);
                // populate the graphs bound to this event's type:
                GitHubEventType eventType = GitHubEventType.parse(typeField.get(jsonObject).toString());
                // Reuses the script's date binding, so per-type links go into the same keyframe as
                // the record's User x Repo link.
                for (JsonScript.GraphBinding eventGraphBinding : eventGraphBindings.getGraphBindings(eventType)) {
                    populateGraph(dynamicMetaNetwork, jsonScript,
                            jsonScript.getDateBinding(),
                            eventGraphBinding,
                            jsonObject);
                }
            }
        };
        // The JSON reader reports through the importer's own work queue.
        jsonImporter.setWorkQueue(getWorkQueue());
        jsonImporter.read(filename, jsonScript, dynamicMetaNetwork);
        // Runs after each file over every keyframe of the network, touching only event-network
        // graphs that exist in that keyframe.
        if (isCreateBinaryEventGraphs()) {
            for (MetaMatrix metaMatrix : dynamicMetaNetwork.getKeyframeList()) {
                for (GitHubNetwork network : GitHubNetwork.values()) {
                    if (network.isEventNetwork()) {
                        Graph graph = network.info.get(metaMatrix);
                        if (graph != null) {
                            EdgeTransformations.binarize(graph);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the id before adding, so both the local list and the superclass result list see the
     * final name.
     */
    protected void addResult(DynamicMetaNetwork dynamicMetaNetwork, String id, List<DynamicMetaNetwork> resultList) {
        dynamicMetaNetwork.setId(id);
        resultList.add(dynamicMetaNetwork);
        super.addResult(dynamicMetaNetwork);
    }

    /**
     * Reads user records into every User nodeset of the results, then links each user to their
     * company in every keyframe.
     */
    public void importUsers(final List<DynamicMetaNetwork> results) {
        final GitHubFileTypeImportMap.Value value = getImportFiles(GitHubFileType.USER);
        if (value == null) {
            return;
        }
        // Collects the User nodeset of every keyframe; with createNewNodes false, keyframes
        // lacking one are skipped.
        final List<Nodeset> userNodesets = getUserNodesets(results, value.createNewNodes);
        Collection<String> filenames = value.filenames;
        final JsonField userField = new JsonField("login_h", String.class);
        final JsonField companyField = new JsonField("company", String.class);
        final JsonField countryCodeField = new JsonField("extension.country_code", String.class);

        // Identities are declared before reading so the addNodePropertyValue calls below write
        // into declared properties.
        createPropertyIdentity(GitHubAttribute.USER_COMPANY.identity, userNodesets);
        createPropertyIdentity(GitHubAttribute.USER_COUNTRY_CODE.identity, userNodesets);
        JsonLineReader lineReader = new JsonLineReader(getWorkQueue()) {
            @Override
            public void parse(JSONObject jsonObject) {
                String user = (String) userField.get(jsonObject);
                String company = (String) companyField.get(jsonObject);
                String countryCode = (String) countryCodeField.get(jsonObject);
                // Records without a login are ignored; company and country code may still be null
                // and are written as they are.
                if (user != null) {
                    // The same values go into every keyframe's User nodeset, so these properties
                    // do not vary over time.
                    for (Nodeset userNodeset : userNodesets) {
                        if (value.createNewNodes) {
                            userNodeset.addNode(user);
                        }
                        userNodeset.addNodePropertyValue(user, GitHubAttribute.USER_COMPANY.identity.getId(), company);
                        userNodeset.addNodePropertyValue(user, GitHubAttribute.USER_COUNTRY_CODE.identity.getId(), countryCode);
                    }
                }
            }
        };

        // Each file is read on its own; an exception is printed and the loop moves on, so one bad
        // file does not stop the rest.
        for (String filename : filenames) {
            try {
                lineReader.setWorkQueue(getWorkQueue());
                lineReader.read(filename);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Link users to the companies in their company property
        for (DynamicMetaNetwork dynamicMetaNetwork : results) {
            // getOrCreate is used here whatever createNewNodes says, so the User and Company
            // nodesets and the User x Company graph exist in every keyframe afterwards.
            for (MetaMatrix metaMatrix : dynamicMetaNetwork.getKeyframeList()) {
                Nodeset userNodeset = GitHubNodeset.USER.info.getOrCreate(metaMatrix);
                Nodeset companyNodeset = GitHubNodeset.COMPANY.info.getOrCreate(metaMatrix);
                Graph userCompanyGraph = GitHubNetwork.USER_COMPANY.info.getOrCreate(metaMatrix);
                LargeScaleProperty companiesProperty =
                        userNodeset.getNodeProperty(GitHubAttribute.USER_COMPANY.getPropertyId());
                // Null when the nodeset has no company property, and that keyframe then gets no
                // links.
                if (companiesProperty != null) {
                    // The property is read by node index, e.g. the user at index 2 with company
                    // text "c1" gets the link (user, c1) set to 1.0.
                    for (int nodeIndex = 0; nodeIndex < userNodeset.getSize(); nodeIndex++) {
                        String userId = userNodeset.getNodeId(nodeIndex);
                        String companyId = companiesProperty.getTextValue(nodeIndex);
                        if (companyId != null) {
                            if (value.createNewNodes) {
                                companyNodeset.addNode(companyId);
                            }
                            // setLinkValue rather than increment, so repeated imports keep the
                            // link at 1.0.
                            userCompanyGraph.setLinkValue(userId, companyId, 1.0F);
                        }

                    }
                }
            }
        }
    }

    /**
     * Unlike the other extra imports, it does not collect nodesets up front; each record writes
     * into the undated keyframe of every network in the list.
     */
    public void importFollowers(final List<DynamicMetaNetwork> workingList) {
        final GitHubFileTypeImportMap.Value value = getImportFiles(GitHubFileType.FOLLOWERS);
        if (value == null) {
            return;
        }
        Collection<String> filenames = value.filenames;
        final JsonField userField = new JsonField("login_h", String.class);
        final JsonField followingDateField = new JsonField("following_date", String.class);

        JsonLineReader lineReader = new JsonLineReader(getWorkQueue()) {
            @Override
            public void parse(JSONObject jsonObject) {
                String user = (String) userField.get(jsonObject);
                for (DynamicMetaNetwork dynamicNetwork : workingList) {
                    // no date: followers go into the undated keyframe
                    MetaMatrix metaMatrix = dynamicNetwork
                            .getOrCreateKeyframeMetaNetwork(null);
                    // A record without a login adds nothing, and its followers array is not read.
                    if (user != null) {
                        Nodeset userNodeset = GitHubNodeset.USER.info.getOrCreate(metaMatrix);
                        if (value.createNewNodes) {
                            userNodeset.addNode(user);
                        }
                        // create follower nodes
                        JSONArray followersArray = (JSONArray) jsonObject.get("followers");
                        for (Object follower : followersArray) {
                            JSONObject followerObj = (JSONObject) follower;
                            String followerLogin = (String) userField.get(followerObj);
                            if (value.createNewNodes) {
                                userNodeset.addNode(followerLogin);
                            }
                            // flag as follower of: user x follower
                            Graph followersGraph = GitHubNetwork.FOLLOWERS.info
                                    .getOrCreate(metaMatrix);
                            // Links run from the followed user to the follower and add up, so a
                            // follower listed twice for the same user gives a value of 2.0.
                            followersGraph.incrementLinkValue(user, followerLogin, 1.0F);
                        }
                    }
                }
            }
        };
        for (String filename : filenames) {
            try {
                lineReader.setWorkQueue(getWorkQueue());
                lineReader.read(filename);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores each user's gender string as a node property in every User nodeset.
     */
    public void importUserGender(List<DynamicMetaNetwork> results) {
        final GitHubFileTypeImportMap.Value value = getImportFiles(GitHubFileType.USER_GENDER);
        if (value == null) {
            return;
        }
        final List<Nodeset> userNodesets = getUserNodesets(results, value.createNewNodes);
        Collection<String> filenames = value.filenames;
        final JsonField loginField = new JsonField("login_h", String.class);
        final JsonField genderField = new JsonField("gender", String.class);

        createPropertyIdentity(GitHubAttribute.USER_GENDER.identity, userNodesets);

        JsonLineReader lineReader = new JsonLineReader(getWorkQueue()) {
            @Override
            public void parse(JSONObject jsonObject) {
                // Both values are converted with toString, and the result is stored under the
                // property id "gender".
                String login = loginField.get(jsonObject).toString();
                String gender = genderField.get(jsonObject).toString();

                for (Nodeset userNodeset : userNodesets) {
                    if (value.createNewNodes) {
                        userNodeset.addNode(login);
                    }
                    userNodeset.addNodePropertyValue(login, "gender", gender);
                }
            }
        };
        // Same per-file error handling as importUsers: a failing file is printed and skipped.
        for (String filename : filenames) {
            try {
                lineReader.setWorkQueue(getWorkQueue());
                lineReader.read(filename);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores one language per user as the "language" property in every User nodeset.
     */
    public void importUserLanguage(List<DynamicMetaNetwork> results) {
        final GitHubFileTypeImportMap.Value value = getImportFiles(GitHubFileType.USER_LANGUAGE);
        if (value == null) {
            return;
        }
        final List<Nodeset> userNodesets = getUserNodesets(results, value.createNewNodes);
        Collection<String> filenames = value.filenames;
        final JsonField userField = new JsonField("user", String.class);

        createPropertyIdentity(GitHubAttribute.USER_LANGUAGE.identity, userNodesets);
        JsonLineReader lineReader = new JsonLineReader(getWorkQueue()) {
            @Override
            public void parse(JSONObject jsonObject) {
                String login = userField.get(jsonObject).toString();
                String topLanguage = null;
                final JSONArray topLang;
                // languages is an array of arrays; the first element of the first entry is taken,
                // with no sorting, so for [["Java", 120], ["C", 30]] the stored value is "Java".
                topLang = (JSONArray) jsonObject.get("languages");
                final JSONArray firstItem = (JSONArray) topLang.get(0);
                topLanguage = firstItem.get(0).toString();

                for (Nodeset userNodeset : userNodesets) {
                    if (value.createNewNodes) {
                        userNodeset.addNode(login);
                    }
                    userNodeset.addNodePropertyValue(login, "language", topLanguage);
                }

            }
        };
        for (String filename : filenames) {
            try {
                lineReader.setWorkQueue(getWorkQueue());
                lineReader.read(filename);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds the fork count and owner login as properties of each repo in every Repo nodeset.
     */
    public void importRepos(List<DynamicMetaNetwork> results) {
        final GitHubFileTypeImportMap.Value value = getImportFiles(GitHubFileType.REPO);
        if (value == null) {
            return;
        }
        final List<Nodeset> repoNodesets = getRepoNodesets(results, value.createNewNodes);
        Collection<String> filenames = value.filenames;
        final JsonField repoField = new JsonField("full_name_h", String.class);
        final JsonField forksCountField = new JsonField("forks_count", Integer.class);
        final JsonField ownerIdField = new JsonField("owner.login_h", String.class);

        createPropertyIdentity(GitHubAttribute.REPO_FORKS_COUNT.identity, repoNodesets);
        createPropertyIdentity(GitHubAttribute.REPO_OWNER_ID.identity, repoNodesets);

        JsonLineReader lineReader = new JsonLineReader(getWorkQueue()) {
            @Override
            public void parse(JSONObject jsonObject) {
                String repo = repoField.get(jsonObject).toString();
                // Read as an Integer and stored as its string form, e.g. 12 becomes "12".
                Integer forksCount = (Integer) forksCountField.get(jsonObject);
                String ownerId = ownerIdField.get(jsonObject).toString();

                // The repo check guards the loop; the fork count and owner are used as they were
                // read.
                if (repo != null) {
                    for (Nodeset repoNodeset : repoNodesets) {
                        if (value.createNewNodes) {
                            repoNodeset.addNode(repo);
                        }
                        repoNodeset.addNodePropertyValue(repo, GitHubAttribute.REPO_FORKS_COUNT.identity.getId(), forksCount.toString());
                        repoNodeset.addNodePropertyValue(repo, GitHubAttribute.REPO_OWNER_ID.identity.getId(), ownerId.toString());
                    }
                }
            }
        };

        for (String filename : filenames) {
            try {
                lineReader.setWorkQueue(getWorkQueue());
                lineReader.read(filename);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gathers the given nodeset from every keyframe of every network, in network order and then
     * keyframe order.
     */
    private List<Nodeset> getWorkingNodesets(GitHubNodeset nodesetId, List<DynamicMetaNetwork> dynamicNetworks,
                                             boolean createNewNodes) {
        List<Nodeset> nodesets = new ArrayList<>();
        for (DynamicMetaNetwork dynamicNetwork : dynamicNetworks) {
            // collect the nodeset from every keyframe, creating it if requested
            for (MetaMatrix metaMatrix : dynamicNetwork.getKeyframeList()) {
                // With createNewNodes true, missing nodesets are created; otherwise only existing
                // ones are returned and the rest skipped.
                Nodeset nodeset = createNewNodes ? nodesetId.info.getOrCreate(metaMatrix)
                        : nodesetId.info.get(metaMatrix);
                if (nodeset != null) {
                    nodesets.add(nodeset);
                }
            }
        }
        return nodesets;
    }

    private List<Nodeset> getUserNodesets(List<DynamicMetaNetwork> dynamicNetworks, boolean createNewNodes) {
        return getWorkingNodesets(GitHubNodeset.USER,
                dynamicNetworks,
                createNewNodes);
    }

    private List<Nodeset> getRepoNodesets(List<DynamicMetaNetwork> dynamicNetworks, boolean createNewNodes) {
        return getWorkingNodesets(GitHubNodeset.REPO, dynamicNetworks, createNewNodes);
    }

    /**
     * Declares the property on each nodeset with the identity's id, type and single-valued flag; a
     * failure on one nodeset is printed and the rest still run.
     */
    private void createPropertyIdentity(IPropertyIdentity propertyIdentity, List<Nodeset> nodesets) {
        for (Nodeset nodeset : nodesets) {
            try {
                nodeset.getOrCreatePropertyIdentity(propertyIdentity.getId(),
                        propertyIdentity.getType(),
                        propertyIdentity.isSingleValued());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the derived graphs in each keyframe from the event, company and follower graphs
     * already present.
     */
    protected void createDerivedNetworks(DynamicMetaNetwork dynamicMetaNetwork) {
        // derive matrices
        getWorkQueue().setIndeterminate("Creating derived networks...", true);
        for (MetaMatrix metaMatrix : dynamicMetaNetwork.getKeyframeList()) {
            //TODO get rid of catching exception to hide the problem and instead fix the problem
            try {
                //Shared Company
                MatrixAlgebraController.binaryFold(
                        GitHubNetwork.USER_COMPANY.info.get(metaMatrix),
                        true,
                        GitHubNetworkDerived.SHARED_COMPANY.id);

                //Co-Push
                final Graph pushEvent = metaMatrix.getGraph(GitHubNetwork.PUSH_EVENT.id);
                // Folds the push-event graph in the same way, storing the result under CO_PUSH.
                MatrixAlgebraController.binaryFold(pushEvent,
                        true,
                        GitHubNetworkDerived.CO_PUSH.id);

                //Repo Watching
                MatrixAlgebraController.RunParameters repoWatching =
                        new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
                // Multiplies the binarized create-event graph by the transposed, binarized
                // watch-event graph. If both are user-by-repo, entry (u, v) counts the repos u
                // created and v watched, e.g. u created r1 and r2, v watched both, giving 2.
                repoWatching.addGraph(GitHubNetwork.CREATE_EVENT.id,
                        MatrixAlgebraController.Transpose.FALSE,
                        MatrixAlgebraController.Binarize.TRUE);
                repoWatching.addGraph(GitHubNetwork.WATCH_EVENT.id,
                        MatrixAlgebraController.Transpose.TRUE,
                        MatrixAlgebraController.Binarize.TRUE);

                MatrixAlgebraController.run(metaMatrix, repoWatching,
                        GitHubNetworkDerived.REPO_WATCHING.id);

                //User Contribution
                MatrixAlgebraController.RunParameters userContribution =
                        new MatrixAlgebraController.RunParameters(MatrixOperation.ADD);
                // Sums the raw counts, not binarized, e.g. 3 pushes plus 1 commit comment plus 0
                // issue events on one user-repo cell gives 4.
                userContribution.addGraph(GitHubNetwork.PUSH_EVENT.id);
                userContribution.addGraph(GitHubNetwork.COMMIT_COMMENT_EVENT.id);
                userContribution.addGraph(GitHubNetwork.ISSUES_EVENT.id);
                MatrixAlgebraController.run(metaMatrix, userContribution,
                        GitHubNetworkDerived.USER_CONTRIBUTION.id);
                // Keeps both the summed counts and a binarized copy under separate ids.
                EnumUtility.createBinarizedGraph(metaMatrix,
                        GitHubNetworkDerived.USER_CONTRIBUTION,
                        GitHubNetworkDerived.USER_CONTRIBUTION_BINARIZED);

                //Total Events
                MatrixAlgebraController.RunParameters totalEvents =
                        new MatrixAlgebraController.RunParameters(MatrixOperation.ADD);
                // Only event graphs actually present in the keyframe are added, matched by
                // GraphInfo equality, so missing event types are left out of the sum.
                Set<GraphInfo> eventSet = new HashSet<>();
                eventSet.add(GitHubNetwork.PUSH_EVENT.info);
                eventSet.add(GitHubNetwork.COMMIT_COMMENT_EVENT.info);
                eventSet.add(GitHubNetwork.PULL_REQUEST_EVENT.info);
                eventSet.add(GitHubNetwork.ISSUES_EVENT.info);
                eventSet.add(GitHubNetwork.FORK_EVENT.info);
                eventSet.add(GitHubNetwork.WATCH_EVENT.info);
                eventSet.add(GitHubNetwork.CREATE_EVENT.info);

                for (Graph graph : metaMatrix.getGraphs()) {
                    if (eventSet.contains(new GraphInfo(graph))) {
                        totalEvents.addGraph(graph.getId());
                    }
                }
                MatrixAlgebraController.run(metaMatrix, totalEvents,
                        GitHubNetworkDerived.TOTAL_EVENTS.id);
                // As with user contribution, a binarized copy sits beside the summed totals.
                EnumUtility.createBinarizedGraph(metaMatrix,
                        GitHubNetworkDerived.TOTAL_EVENTS,
                        GitHubNetworkDerived.TOTAL_EVENTS_BINARIZED);
                // ALL INTERACTION
                MatrixAlgebraController.RunParameters allInteraction =
                        new MatrixAlgebraController.RunParameters(MatrixOperation.ADD);
                // Sums, in binarized form, every square graph whose source nodeset id equals User
                // ignoring case. Because it runs last, user-sourced square graphs made earlier in
                // this method are summed too, so a pair linked in 3 such graphs gets 3.
                for (Graph graph : metaMatrix.getGraphs()) {
                    if (graph.isSquare()) {
                        if (GitHubNodeset.USER.info.id.equalsIgnoreCase(graph.getSourceNodeset().getId())) {
                            allInteraction.addGraph(graph.getId(),
                                    MatrixAlgebraController.Transpose.FALSE,
                                    MatrixAlgebraController.Binarize.TRUE);
                        }
                    }
                }
                MatrixAlgebraController.run(metaMatrix, allInteraction,
                        GitHubNetworkDerived.ALL_INTERACTION.id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
