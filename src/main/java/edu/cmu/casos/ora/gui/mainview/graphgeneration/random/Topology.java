/*
 * Six random-graph topologies, each with a display title returned by toString and a flag telling
 * whether it may use separate source and target nodesets; only ErdosRenyi sets that flag.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.random;

public enum Topology {

    ErdosRenyi("Erdos-Renyi", true),
    ScaleFree("Scale Free", false),
    Cellular("Cellular", false),
    Lattice("Lattice", false),
    CorePeriphery("Core Periphery", false),
    SmallWorld("Small World", false);

    Topology(String title, boolean bimodal) {
        this.title = title;
        this.bimodal = bimodal;
    }

    public boolean isBimodal() {
        return bimodal;
    }

    @Override
    public String toString() {
        return title;
    }

    final String title;

    boolean bimodal;
}
