package edu.cmu.casos.beliefpropagation.castlogic;

public class InfluenceNetworkEvaluator {
	/**
	 * Levels run in ascending order because every edge goes from level k to k+1, so each parent's
	 * marginalProb is final before its children read it. With no nodes, largestLevel stays
	 * MIN_VALUE and nothing runs.
	 */
	public static void evaluatedInfluenceNetwork(InfluenceNetwork IN){
		//from smallest level, to largest level, eval the node tree
		int largestLevel = Integer.MIN_VALUE;
		for(int i=0;i<IN.nodes.size();i++){
			if(largestLevel < IN.nodes.get(i).order){
				largestLevel = IN.nodes.get(i).order;
			}
		}
		
		//level 0 is the knowledge nodes, no influence nodes from parents
		//level 1+, evaulate every node by combining their parents' influence
		for(int i=0;i<=largestLevel;i++){
			for(int j=0;j<IN.nodes.size();j++){
				if(i == IN.nodes.get(j).order){
					evaluateInfluenceNetworkNode(IN.nodes.get(j));
				}
			}
		}
	}
	
	//calculate these 'or' nodes over every combination of parent states
	public static void evaluateInfluenceNetworkNode(INNode node){
		
		// Start nodes and isolates take their baseline unchanged.
		if( node.toParent.size() == 0){
			node.marginalProb = node.baseline;
			return;
		}
		
		//for this node, see how many values in total it could possibly have, to mark the first and last value for easy reference
		int firstPossibeState = 1;
		int lastPossibeState = 1;
		for(int i=0;i<node.toParent.size();i++){
			// Gives 2^p parent states, so 3 parents give 8. The int overflows past 30 parents.
			lastPossibeState*=2;
		}
		
		double overallProb = 0.0;
		for(int i=firstPossibeState-1;i<lastPossibeState;i++){
			// Bit j of i+1 gives parent j's state, lowest bit first. For 2 parents, i+1 = 1,2,3,4
			// gives TF, FT, TT, FF, and each state appears exactly once.
			int sum = i+1;
			double positiveProb = 1f;
			double negativeProb = 1f;
			double jointProbOfThisState = 1f;
			
			double[] positives = new double[node.toParent.size()]; //store each possible positive probability as an array for further computation
			int positiveIndex = 0; // there could be multiple positive 'or's based on the number of parent, the values of positive 'or' should be stored in the positive array
			double[] negatives = new double[node.toParent.size()];
			int negativeIndex = 0;
			
			
			for(int j=0; j<node.toParent.size();j++){
				
				INNode parent = node.toParent.get(j).parent;
				INEdge edge = node.toParent.get(j);
				
				double valueUsed;
				
				//it is true, then use positive influence probability
				if(sum % 2 == 1){
					// Treats parents as independent, so the joint probability is a product of
					// marginals.
					jointProbOfThisState = jointProbOfThisState*parent.marginalProb;
					valueUsed = edge.positive;
				}
				else{
					jointProbOfThisState = jointProbOfThisState*(1-parent.marginalProb);
					valueUsed = edge.negative;
				}
				sum = sum/2;
				
				// Zero strengths go to positives, where the factor 1-0 leaves the product
				// unchanged.
				if(valueUsed >= 0){
					positives[positiveIndex] = valueUsed;
					positiveIndex += 1;
				}
				else{
					negatives[negativeIndex] = valueUsed;
					negativeIndex += 1;
				}		
			}

			double positive_OverAllSum = 0.0f;
			double negative_The_OverAll_Sum = 0.0f;
			
			//calculate positive over all, when there is no postive nodes, it should equals to 0
			if(positiveIndex == 0){
				positive_OverAllSum = 0.0f;
			}
			else{
				double positive_ProductPart = 1.0f;
				for(int j=0;j<positiveIndex;j++){
					positive_ProductPart = positive_ProductPart*(1-positives[j]);
				}
				// Noisy-or: 0.5 and 0.4 give 1 - 0.5*0.6 = 0.7.
				positive_OverAllSum = 1 - positive_ProductPart;
			}
			
			//calculate negative overall sum, when there is no negative nodes, then it should equals to 0
			if(negativeIndex == 0){
				negative_The_OverAll_Sum = 0.0f;
			}
			else{
				double negative_ProductPart = 1.0f;
				for(int j=0;j<negativeIndex;j++){
					negative_ProductPart = negative_ProductPart * ( 1 + negatives[j] );
				}
				// Negatives are below zero, so 1+n shrinks the product and this sum comes out as a
				// positive magnitude. A single -0.5 gives 0.5.
				negative_The_OverAll_Sum = 1 - negative_ProductPart;
			}
			
			double finalValue;
			//if positive > negative, sigma+ = 1 - prod( 1 - sigma+ )
			//reall value = 1 - ( ( 1 - sigma+ ) / ( 1 - sigma- ) )   
			if(positive_OverAllSum >= negative_The_OverAll_Sum){
				// A positive sum of 0.7 and a negative sum of 0.5 give 1 - 0.3/0.5 = 0.4.
				finalValue = 1 - ( ( 1 - positive_OverAllSum ) / ( 1 - negative_The_OverAll_Sum ) );
			}
			else{
				finalValue = -1 * (1 - ( ( 1 - negative_The_OverAll_Sum ) / ( 1 - positive_OverAllSum ) ) );
			}

			
			
			//sigma+ differnet than 0, then v > b, v = b + ( 1 - b ) * E+
			//if finalvalue < 0, it is negative, then b+ ( b * sigma- )
			if(finalValue >= 0){
				// A positive value pulls the baseline toward 1 and a negative one toward 0. With
				// b=0.2, 0.4 gives 0.52 and -0.4 gives 0.12; each state is weighted by its joint
				// probability.
				overallProb += ( ( node.baseline) + ( 1 - ( node.baseline)) * ( finalValue ) ) * jointProbOfThisState;
			}
			else{
				overallProb += ( ( node.baseline) + ( ( node.baseline) * ( finalValue ) ) ) * jointProbOfThisState;
			}
		}
		node.marginalProb = overallProb;
	}
}
