/*
 * Gives one tweet's fields to the shared import code in a format-neutral form. Each importer
 * adapts a CSV row or JSON record to it, and the tweet-tracker, Twitonomy and twitteR holders
 * return null, false or zero for fields their format lacks.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * This interface is implemented by a Tweet Information parser.
 *
 */
public interface ITweetInfo {
    String getTweetId();

    /**
     * Each implementation shown pairs this format with the text from getDateString, so both must
     * describe the same date layout.
     */
    SimpleDateFormat getDateFormat();

    String getDateString();

    String getSenderId();

    String getSenderTitle();

    boolean isSenderVerified();

    String getSenderUrl();

    String getSenderLocation();

    int getSenderFollowerCount();

    int getRetweetCount();

    /**
     * The Twitonomy and twitteR holders return a second ITweetInfo for the retweeted tweet, whose
     * own isRetweet is false; the tweet-tracker holder returns null.
     */
    ITweetInfo getRetweetInfo();

    boolean isRetweet();

    String getRetweetId();

    boolean isQuote();

    String getInReplyToId();

    String getTweetMessage();

    String getTweetMessageLanguage();

    String getTweetSource();

    Double getLatitude();

    Double getLongitude();

    String getLocationTitle();

    boolean isGeotagged();

    List<String> getHashtags();

    List<String> getMentionIds();

    List<String> getMentionTitles();

    List<String> getWords();

    List<String> getUrls();

    Map<EnumUtility.IEnumAttribute, Object> getTwitterAttributeValues();
}
