/*
 * Imports records by delegating to a Twitter JSON importer that reads each tweet from the record's
 * "doc" field. read and setWorkQueue pass straight through to that importer. Results are returned
 * per data type: only TWITTER yields a list, and every other type yields null. parsePulseType maps
 * a record's "type" string to a data type, and a network to populate can be registered per type in
 * a map.
 */
package edu.cmu.casos.dataimport.pulse;

import edu.cmu.casos.dataimport.JsonUtils;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.dataimport.twitter.AbstractGraphImporterTwitter;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterJSON;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.util.WorkQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PulseImporter extends AbstractGraphImporter {

    private final Map<PulseDataType, AbstractGraphImporter> importerMap = new HashMap<>();

    private final Map<PulseDataType, DynamicMetaNetwork> dynamicMetaNetworkToPopulateMap = new HashMap<>();
    /**
     * The anonymous subclass changes where the tweet is found: the nested "doc" object is used
     * instead of the whole record.
     */
    private final AbstractGraphImporterTwitter twitterImporter = new GraphImporterTwitterJSON() {
        @Override
        protected JSONObject getTwitterJsonObject(JSONObject jsonObject) {
            return JsonUtils.getSafeObject(jsonObject, "doc");
        }
    };

    public PulseImporter() {
    }

    public DynamicMetaNetwork getDynamicMetaNetworkToPopulate(PulseDataType type) {
        return dynamicMetaNetworkToPopulateMap.get(type);
    }

    public void setDynamicMetaNetworkToPopulate(PulseDataType type, DynamicMetaNetwork dynamicMetaNetworkToPopulate) {
        this.dynamicMetaNetworkToPopulateMap.put(type, dynamicMetaNetworkToPopulate);
    }

    public AbstractGraphImporterTwitter getTwitterImporter() {
        return twitterImporter;
    }

    @Override
    public void setWorkQueue(WorkQueue workQueue) {
        twitterImporter.setWorkQueue(workQueue);
    }

    @Override
    public void read(String... dataToImport) throws Exception {
        twitterImporter.read(dataToImport);
    }

    /**
     * Only "tweet_traptor" is recognized; any other type string returns null, so callers must
     * handle unrecognized records.
     */
    protected PulseDataType parsePulseType(JSONObject jsonObject) {
        final String pulseTypeString = JsonUtils.getSafeString(jsonObject, "type");
        switch (pulseTypeString) {
            case "tweet_traptor":
                return PulseDataType.TWITTER;
            default:
                return null;
        }
    }

    @Override
    public List<DynamicMetaNetwork> getResults() {
        return getResults(PulseDataType.TWITTER);
    }

    /**
     * Switching on an enum throws NullPointerException when pulseType is null; non-TWITTER types
     * return null rather than an empty list.
     */
    public List<DynamicMetaNetwork> getResults(PulseDataType pulseType) {

        switch (pulseType) {
            case TWITTER:
                return twitterImporter.getResults();
            default:
                return null;
        }
    }
}
