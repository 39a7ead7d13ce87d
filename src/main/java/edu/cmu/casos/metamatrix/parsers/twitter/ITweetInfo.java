package edu.cmu.casos.metamatrix.parsers.twitter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Internal standard representation of the Info records in TweetTracker format.
 * 
 * latitude and longitude are stored as strings.
 *
 */
public interface ITweetInfo {

    String getTweetId();
    SimpleDateFormat getDateFormat();
    String getDateString();
    String getSenderId();
    String getSenderTitle();
    boolean isSenderVerified();
    int getSenderFollowerCount();
    int getRetweetCount();
    boolean isRetweet();
    String getRetweetId();
    ITweetInfo getRetweetInfo();
    String getTweetMessage();
    String getLatitudeString();
    String getLongitudeString();
    String getLocationTitle();
    List<String> getHashtags();
    List<String> getMentionIds();
    List<String> getMentionTitles();
}
