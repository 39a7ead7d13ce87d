package edu.cmu.casos.fog.algo;

import edu.cmu.casos.fog.model.CountFG;
import edu.cmu.casos.fog.model.Link;
import edu.cmu.casos.fog.model.LinkSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class KFog
{
	/**
	 * K must be positive; Random.nextInt throws for K <= 0. Bins start random, so results differ
	 * between runs.
	 */
	public static List<CountFG> doKFog(LinkSet set, int K)
	{
		Random random = new Random();
		HashMap<Link, Integer> containingBins = new HashMap<Link, Integer>();
		ArrayList<CountFG> kfoggedLinks = new ArrayList<CountFG>();

		// Create the bins
		for (int i = 0; i < K; ++i)
			kfoggedLinks.add(new CountFG());

		// randomly assign items to bins, uniformly distributed.
		for (Link link : set.getLinks())
		{
			int randomBin = random.nextInt(K);
			containingBins.put(link, Integer.valueOf(randomBin));
			kfoggedLinks.get(randomBin).add(link);
		}

		boolean converged = false;
		while (converged == false)
		{
			converged = true;
			Map<Link, Integer> newBinIndices = new HashMap<Link, Integer>();

			// Compute the maximal fit for each item.
			for (Link link : set.getLinks())
			{
				// Starting below every finite value lets the first bin always be taken as the
				// current best.
				double maxFit = -Double.MAX_VALUE;
				int maxGroup = 0;

				// Test all the groups
				for (int BIN = 0; BIN < K; ++BIN)
				{
					CountFG testGroup = kfoggedLinks.get(BIN);
					double logP = testGroup.logP(link);
					// Strict comparison keeps the lowest-index bin on ties.
					if (logP > maxFit)
					{
						maxFit = logP;
						maxGroup = BIN;
					}
				}

				// If we need to change, then make a note of it.
				if (maxGroup != containingBins.get(link))
				{
					converged = false;
					newBinIndices.put(link, maxGroup);
				}
			}

			// Move every item that changed to its new bin.
			if (converged == false)
			{

				for (Map.Entry<Link, Integer> binAssignment : newBinIndices.entrySet())
				{
					// The link leaves its old bin before joining the new one, keeping each link
					// counted in exactly one bin.
					kfoggedLinks.get(containingBins.get(binAssignment.getKey())).remove(
							binAssignment.getKey());
					kfoggedLinks.get(binAssignment.getValue()).add(binAssignment.getKey());
					containingBins.put(binAssignment.getKey(), binAssignment.getValue());
				}

			}
		}
		return kfoggedLinks;

	}
}
