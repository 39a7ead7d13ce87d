package edu.cmu.casos.dataimport.twitter;

import com.bbn.openmap.omGraphics.OMGraphic;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.JsonUtils;
import edu.cmu.casos.gis.GISConstants;
import edu.cmu.casos.gis.quickshape.QuickshapeAttributeFinder;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * This variant resolves geotags through QuickshapeAttributeFinder rather than searching the loaded
 * polygons. The polygons are only used to build the set of known country names.
 */
public class TwitterLocationParser {
    private ShapefileOperations.CustomEsriLayer countryEsriLayer;
    private String shapenameForCountry;
    private final Set<String> countries = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> countryCodeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final LinkedList<OMGraphic> graphicList;

    public TwitterLocationParser() {
        this.graphicList = new LinkedList<>();

        final File file = new File(GISConstants.Shapefile.COUNTRIES.getLocation());
        try {
            // Opens the layer from explicit .dbf, .shp and .shx files that share the same base
            // path.
            final String dbfpath = FileUtils.getPathNoExtension(file.getAbsolutePath()) + ".dbf";
            final String shppath = FileUtils.getPathNoExtension(file.getAbsolutePath()) + ".shp";
            final String shxpath = FileUtils.getPathNoExtension(file.getAbsolutePath()) + ".shx";
            final File dbf = new File(dbfpath);
            final File shp = new File(shppath);
            final File shx = new File(shxpath);
            countryEsriLayer = new ShapefileOperations.CustomEsriLayer(dbf.toURI().toURL(), shp.toURI().toURL(), shx.toURI().toURL());
            graphicList.addAll(countryEsriLayer.getList());
            shapenameForCountry = "NAME";
            createCountries();
            createCountryCodeMap();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void createCountries() {
        for (final OMGraphic omGraphic : graphicList) {
            String country = ShapefileOperations.getShapeInfo(omGraphic, countryEsriLayer).get(shapenameForCountry);
            if (country != null) countries.add(country);
        }
    }

    private void createCountryCodeMap() {
        for (String iso : Locale.getISOCountries()) {
            Locale locale = new Locale("", iso);
            countryCodeMap.put(iso, locale.getDisplayCountry());
        }
    }

    /**
     * Order matters: the source attributes must be set first. setTweetGeotagState is not part of
     * this sequence.
     */
    public void parseIntoAttributeMap(ITweetInfo tweetInfo, final JSONObject placeJson, final JSONObject userJson) {
        try {
            setTweetGeotagCountry(tweetInfo);
            setTweetPlaceCountry(tweetInfo, placeJson);
            setTweetUserCountry(tweetInfo, userJson);
            setTweetCountry(tweetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the Country-Sender attribute from the user.location JSON value if it matched a canonical country shape
     * @param jsonUser
     * @throws Exception
     */
    public void setTweetUserCountry(ITweetInfo tweetInfo, final JSONObject jsonUser) throws Exception {
        String country = null, location = null;

        // Try getting sender country from user location.
        if ((location = JsonUtils.getSafeString(jsonUser, "location")) != null && isCountry(location)) {
            country = location;
        }

        put(tweetInfo, TwitterAttribute.TWEET_SENDER_COUNTRY, country);
    }

    /**
     * Sets the Country-Place attribute if the place.country is a canonical country name
     * or if the place.country_code is a known iso country code and maps to a canonical country name.
     * @param jsonPlace
     * @throws Exception
     */
    public void setTweetPlaceCountry(ITweetInfo tweetInfo, final JSONObject jsonPlace) throws Exception {
        // A known shape name is taken first, otherwise the country code is looked up. If both
        // fail, put removes any previous Country-Place value.
        String country = null, placeCountry = null, country_code = null;

        // try getting sender country from place country
        if ((placeCountry = JsonUtils.getSafeString(jsonPlace, "country")) != null && isCountry(placeCountry)) {
            country = placeCountry;  // this is a canonical country name
        } else if ((country_code = JsonUtils.getSafeString(jsonPlace, "country_code")) != null) {
            country = countryCodeMap.get(country_code);
        }

        put(tweetInfo, TwitterAttribute.TWEET_PLACE_COUNTRY, country);

    }

    /**
     * Sets the Country attribute by setting to Country-Geotag if not null, otherwise to Country-Place if not null, otherwise to Country-Sender if not null.
     * @param tweetInfo
     * @throws Exception
     */
    public void setTweetCountry(ITweetInfo tweetInfo) throws Exception {
        // The fallback chain is geotag, then place, then sender. If all three are null,
        // TWEET_COUNTRY is removed.
        Map<EnumUtility.IEnumAttribute, Object> attrMap = tweetInfo.getTwitterAttributeValues();
        Object value = null;

        // The empty statement is deliberate. The assignments inside the short-circuit chain leave
        // value holding the first non-null entry.
        if ((value = attrMap.get(TwitterAttribute.TWEET_GEOTAG_COUNTRY)) != null ||
            (value = attrMap.get(TwitterAttribute.TWEET_PLACE_COUNTRY)) != null ||
            (value = attrMap.get(TwitterAttribute.TWEET_SENDER_COUNTRY)) != null);

        put(tweetInfo, TwitterAttribute.TWEET_COUNTRY, value);
    }

    /** Sets the Country-Geotagged attribute to the geotagged country name for the tweet. */
    public void setTweetGeotagCountry(ITweetInfo tweetInfo) {
        String country = getCountryShape(tweetInfo.getLatitude(), tweetInfo.getLongitude());

        put(tweetInfo, TwitterAttribute.TWEET_GEOTAG_COUNTRY, country);
    }

    /** Sets the State-Geotag attribute to the US state name for the geotagged tweet. */
    public void setTweetGeotagState(ITweetInfo tweetInfo) {
        String state = getStateShape(tweetInfo.getLatitude(), tweetInfo.getLongitude());

        put(tweetInfo, TwitterAttribute.TWEET_GEOTAG_STATE, state);
    }

    public String getCountryShape(final Double latitude, final Double longitude) {
        if (latitude == null || longitude == null) return null;
        return QuickshapeAttributeFinder.findCountry(latitude, longitude);
    }

    public String getStateShape(final Double latitude, final Double longitude) {
        if (latitude == null || longitude == null) return null;
        return QuickshapeAttributeFinder.findUSState(latitude, longitude);
    }

    /**
     * Unlike the JSON parser, a null value removes the attribute, so stale values from earlier
     * calls do not survive.
     */
    private void put(ITweetInfo tweetInfo, final TwitterAttribute attr, final Object value) {
        Map<EnumUtility.IEnumAttribute, Object> attributeValueMap = tweetInfo.getTwitterAttributeValues();
        if (attributeValueMap == null) return;
        if (value != null) attributeValueMap.put(attr, value);
        else attributeValueMap.remove(attr);
    }

    private boolean isCountry(final String name) {
        return countries.contains(name);
    }
}
