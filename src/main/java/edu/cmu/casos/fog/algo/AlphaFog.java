package edu.cmu.casos.fog.algo;

import edu.cmu.casos.fog.model.CountFG;
import edu.cmu.casos.fog.model.Link;
import edu.cmu.casos.fog.model.LinkSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A rather unusual Fog algorithm. A bit like a set-generation algorithm,
 * though not formulated as an optimization.
 *
 */
public class AlphaFog
{

    /**
     * Top down AlphaFog. Alpha is our name for the weighting parameter. When
     * alpha = 0, it is a set-intersection algorithm, and when alpha = 1, it
     * reverts to K-Fog. Anywhere in between is a model of a likelihood of
     * adding the links under a given fuzzy set of a specific support.
     */
    public static List<CountFG> doAlphaFog(LinkSet links, double alpha, int numIterations)
    {

        // Initialization.
        Map<Link, CountFG> bindings = new HashMap<Link, CountFG>();
        Set<CountFG> groups = new HashSet<CountFG>();

        for (int i = 0; i < numIterations; i++)
        {
            for (Link link : links.getLinks())
            {
                // Take it out of its old group.
                CountFG formerFG = bindings.get(link);
                // Removal happens before scoring, so the link's current group is scored without
                // the link counted in it.
                if (formerFG != null)
                {
                    formerFG.remove(link);
                    // Groups left with no links are dropped so they are not scored again.
                    if (formerFG.getSupport() == 0)
                        groups.remove(formerFG);
                }

                // Set up initial information here.
                CountFG bestFG = new CountFG();
                // A fresh empty group is the baseline, so a link opens a new group unless an
                // existing one scores strictly higher.
                double bestLogLikelihood = getLogLikelihood(link, bestFG, alpha);

                // For each other existing group, test.
                for (CountFG group : groups)
                {
                    double logLikelihood = AlphaFog.getLogLikelihood(link, group, alpha);
                    // Strict comparison keeps the earlier candidate on ties, so the fresh group
                    // wins ties with existing groups.
                    if (logLikelihood > bestLogLikelihood)
                    {
                        bestLogLikelihood = logLikelihood;
                        bestFG = group;
                    }
                }

                // Bind it in.
                bestFG.add(link);
                bindings.put(link, bestFG);
                // Support 1 means this group has only just gained its first link, which is true of
                // a fresh group entering the set.
                if (bestFG.getSupport() == 1)
                    groups.add(bestFG);
            }
        }

        List<CountFG> result = new ArrayList<CountFG>();
        result.addAll(groups);

        return result;
    }

    /**
     * The link is added temporarily and removed before returning, so the group ends unchanged.
     * With alpha = 0.5 and a group of support 3 after the add, the vote term is 0.5 * ln 3.
     */
    private static double getLogLikelihood(Link link, CountFG candidateFG, double alpha)
    {
        candidateFG.add(link);
        double logLikelihood = 0;

        // Likelihood of the number of votes this group has.
        logLikelihood += (1 - alpha) * Math.log(candidateFG.getSupport());

        // Likelihood of the actual alignment.
        logLikelihood += alpha * candidateFG.logP(link);

        candidateFG.remove(link);
        return logLikelihood;
    }

}
