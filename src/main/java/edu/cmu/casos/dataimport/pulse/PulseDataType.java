/*
 * Enumerates the source kinds that an imported record can be classified as.
 */
package edu.cmu.casos.dataimport.pulse;

public enum PulseDataType {
    CRAWL, FACEBOOK, TELEGRAM, TWITTER, VK, YOUTUBE
}
