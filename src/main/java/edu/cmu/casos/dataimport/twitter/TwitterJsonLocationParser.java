package edu.cmu.casos.dataimport.twitter;

import com.bbn.openmap.omGraphics.OMGraphic;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.JsonUtils;
import edu.cmu.casos.gis.GISConstants;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

import softhema.system.toolkits.ToolkitString;

/** Class to fill in country-related Twitter attributes based on information from the Twitter JSON tweet. */
public class TwitterJsonLocationParser {
    private ShapefileOperations.CustomEsriLayer countryEsriLayer;
    private String shapenameForCountry;
    private final Set<String> countries = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> countryCodeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final LinkedList<OMGraphic> graphicList;

    /** Caches the country name string from a lat/lon to avoid having to regenerate it. */
    private final Map<String, String> coordToCountryMap = new HashMap<String, String>();

    public TwitterJsonLocationParser() {
        this.graphicList = new LinkedList<OMGraphic>();

        // If the layer URL is malformed the error is only printed. The layer stays null and the
        // country set stays empty, so isCountry always returns false.
        final File file = new File(GISConstants.Shapefile.COUNTRIES.getLocation());
        try {
            countryEsriLayer = new ShapefileOperations.CustomEsriLayer(file.getAbsolutePath());
            graphicList.addAll(countryEsriLayer.getList());
            // Country names are read from the "NAME" attribute of each shape.
            shapenameForCountry = "NAME";
            createCountries();
            createCountryCodeMap();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The set compares case-insensitively, so "france" matches a shape named "France". Shapes
     * without a name are skipped.
     */
    private void createCountries() {
        for (final OMGraphic omGraphic : graphicList) {
            String country = ShapefileOperations.getShapeInfo(omGraphic, countryEsriLayer).get(shapenameForCountry);
            if (country != null) countries.add(country);
        }
    }

    /**
     * Maps ISO two-letter codes to display names in the default locale. These names may differ
     * from the shapefile names.
     */
    private void createCountryCodeMap() {
        for (String iso : Locale.getISOCountries()) {
            Locale locale = new Locale("", iso);
            countryCodeMap.put(iso, locale.getDisplayCountry());
        }
    }

    /**
     * Order matters: the three source attributes must be set before setTweetCountry picks among
     * them. Any exception stops the remaining steps and is only printed.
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
     * Sets the Country-Sender attribute from the user.location JSON value if it matches a canonical country shape
     * @param jsonUser
     * @throws Exception
     */
    public void setTweetUserCountry(ITweetInfo tweetInfo, final JSONObject jsonUser) throws Exception {
        // A null user object or a missing location leaves the attribute unchanged, because put
        // ignores null values.
        String country = null, location = null;

        // Try getting sender country from user location.
        if ((location = JsonUtils.getSafeString(jsonUser, "location")) != null && isCountry(location)) {
            country = location;
        }

        put(tweetInfo, TwitterAttribute.TWEET_SENDER_COUNTRY, country);
    }

    /**
     * Sets the Country-Place ValueAttribute if the place.country is a canonical country name
     * or if the place.country_code is a recognized ISO country code and maps to a canonical country name.
     * @throws Exception
     */
    public void setTweetPlaceCountry(ITweetInfo tweetInfo, final JSONObject jsonPlace) throws Exception {
        // The country name is preferred only when it matches a shape name. Otherwise country_code
        // is looked up, and an unknown code gives null and nothing is written.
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
     * Sets the Country ValueAttribute by setting first to Country-Geotagged if not null, otherwise to Country-Place if not null, otherwise to Country-Sender if not null.
     * @param tweetInfo
     * @throws Exception
     */
    public void setTweetCountry(ITweetInfo tweetInfo) throws Exception {
        // Priority order: geotag, then place, then sender. A null attribute map throws here, and
        // parseIntoAttributeMap catches it.
        Map<EnumUtility.IEnumAttribute, Object> attrMap = tweetInfo.getTwitterAttributeValues();
        Object value = null;

        // The empty statement after the condition is deliberate. The assignments inside the
        // short-circuit chain leave value holding the first non-null entry.
        if ((value = attrMap.get(TwitterAttribute.TWEET_GEOTAG_COUNTRY)) != null ||
            (value = attrMap.get(TwitterAttribute.TWEET_PLACE_COUNTRY)) != null ||
            (value = attrMap.get(TwitterAttribute.TWEET_SENDER_COUNTRY)) != null);

        put(tweetInfo, TwitterAttribute.TWEET_COUNTRY, value);
    }

    /** Sets the Country-Geotagged ValueAttribute to the geotagged country name for the tweet. */
    public void setTweetGeotagCountry(ITweetInfo tweetInfo) {
        String country = getCountryShape(tweetInfo.getLatitude(), tweetInfo.getLongitude());

        put(tweetInfo, TwitterAttribute.TWEET_GEOTAG_COUNTRY, country);
    }

    /**
     * Returns null when either coordinate is null or when no shape contains the point.
     */
    public String getCountryShape(final Double latitude, final Double longitude) {
        if (latitude == null || longitude == null) return null;
        final String coordKey = getKey(latitude, longitude);
        final String s = coordToCountryMap.get(coordKey);
        if (s != null) return s;
        String country = null;
        final OMGraphic graphic = ShapefileOperations.findShape(latitude, longitude, graphicList);
        if (graphic != null) {
            // Move polygon to the front of the list to make it more efficient.
            graphicList.remove(graphic);
            graphicList.addFirst(graphic);
            country = ShapefileOperations.getShapeInfo(graphic, countryEsriLayer).get(shapenameForCountry);
        }
        return country;
    }

    /**
     * A null value is skipped, not removed, so an earlier value for this attribute survives.
     */
    private void put(ITweetInfo tweetInfo, final EnumUtility.IEnumAttribute attr, final Object value) {
        Map<EnumUtility.IEnumAttribute, Object> attributeValueMap = tweetInfo.getTwitterAttributeValues();
        if (attributeValueMap == null) return;
        if (value != null) attributeValueMap.put(attr, value);
    }

    /**
     * Returns null if formatting fails. A null key only makes the cache lookup miss.
     */
    private String getKey(final Double latitude, final Double longitude) {
        if (latitude == null || longitude == null) return null;
        try {
            return ToolkitString.format(latitude, 2, 4) + ":" + ToolkitString.format(longitude, 2, 4);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isCountry(final String name) {
        return countries.contains(name);
    }
}
