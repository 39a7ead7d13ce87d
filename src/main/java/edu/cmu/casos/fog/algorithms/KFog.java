package edu.cmu.casos.fog.algorithms;

import edu.cmu.casos.fog.model.CountFG;
import edu.cmu.casos.fog.model.Link;
import edu.cmu.casos.fog.model.LinkSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class KFog {

    /**
     * Runs clustering procedure on the specified linkset. Uses the specified
     * k parameter
     *
     * @param linkset   The linkset to cluster
     * @param k         The number of clusters
     * @return          The clusters
     */
    public static List<CountFG> doKFog(LinkSet linkset, int k) {
        // Unseeded, so the initial assignment and the final clusters can differ between runs.
        Random rand = new Random();

        // Map from link to cluster index
        Map<Link, Integer> map = new HashMap<Link, Integer>();

        // Clusters themselves
        List<CountFG> clusters = new ArrayList<CountFG>();

        // k must be at least 1, since nextInt(k) throws IllegalArgumentException otherwise. A
        // cluster may end up empty.
        for (int i = 0; i < k; ++i) {
            clusters.add(new CountFG());
        }

        // Assign each link randomly to a cluster
        for (Link l : linkset.getLinks()) {
            int i = rand.nextInt(k);
            map.put(l, i);
            clusters.get(i).add(l);
        }

        // Iterate until clusters are stable
        boolean stable = false;
        // Ends only when a full pass proposes no move. There is no iteration cap.
        while (!stable) {
            stable = true;

            // Moves are collected and applied after the pass, so every link in a pass is scored
            // against the same clusters.
            Map<Link, Integer> moves = new HashMap<Link, Integer>();

            for (Link l : linkset.getLinks()) {
                // If every logP is -Infinity or NaN, where stays 0.
                double best = -Double.MAX_VALUE;
                int where = 0;

                for (int i = 0; i < k; ++i) {
                    // Find to which cluster this link should go

                    double score = clusters.get(i).logP(l);
                    // The comparison is strict, so ties go to the lowest cluster index.
                    if (score > best) {
                        best = score;
                        where = i;
                    }
                }

                if (where != map.get(l)) {
                    stable = false;
                    moves.put(l, where);
                }
            }

            // Process moves
            if (!stable) {
                for (Map.Entry<Link, Integer> entry : moves.entrySet()) {
                    clusters.get(map.get(entry.getKey())).remove(entry.getKey());
                    clusters.get(entry.getValue()).add(entry.getKey());;

                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return clusters;
    }
}
