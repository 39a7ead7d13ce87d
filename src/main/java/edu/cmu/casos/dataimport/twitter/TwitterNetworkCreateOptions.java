/*
 * Holds one derived network with its option, whether that option is enabled, and its value; the
 * option is copied from the network at construction.
 */
package edu.cmu.casos.dataimport.twitter;

public class TwitterNetworkCreateOptions {
    public final TwitterNetworkDerived network;
    public TwitterNetworkOption option;
    public boolean optionEnabled;
    public Object optionValue;

    public TwitterNetworkCreateOptions(TwitterNetworkDerived network) {
        this.network = network;
        this.option = network.getOption();
    }
}
