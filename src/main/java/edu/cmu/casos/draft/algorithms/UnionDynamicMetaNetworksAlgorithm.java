/*
 * Merges the keyframes of several dynamic meta-networks into one target, which is changed in place
 * and returned by getResult. For each source, every keyframe either joins the target under its
 * date or is combined with the target's keyframe at that date, by union with maximum link values
 * or intersection with minimum values. start runs the merge and updates the progress and error
 * fields, which the caller polls through the ISwingWorkerable methods. cancel sets a flag that is
 * checked between sources and between keyframes.
 */
package edu.cmu.casos.draft.algorithms;

import edu.cmu.casos.UIelements.ISwingWorkerable;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnionDynamicMetaNetworksAlgorithm implements ISwingWorkerable<DynamicMetaNetwork> {
	private KeyframeCombineMethod keyframeCombineMethod = KeyframeCombineMethod.UNION_MAXIMUM;
	private final DynamicMetaNetwork target;
	/**
	 * A copy of the given list, so later changes to the caller's list do not affect the merge.
	 */
	private final List<DynamicMetaNetwork> sourceList = new ArrayList<DynamicMetaNetwork>();
	private boolean cancelled;
	private int percentDone;
	private String progressNote;
	private String errorMessage = "";
	private boolean error = false;

	/**
	 * Unions the list of given dynamicMetaNetworks into the targetDynamicMetaNetwork. The
	 * union is performed without checking for compatibility.
	 * 
	 * @param targetDynamicMetaNetwork
	 * @param dynamicMetaNetworkList
	 */
	public UnionDynamicMetaNetworksAlgorithm(DynamicMetaNetwork targetDynamicMetaNetwork, List<DynamicMetaNetwork> dynamicMetaNetworkList) {
		this.target = targetDynamicMetaNetwork;
		sourceList.addAll(dynamicMetaNetworkList);
	}
	
	/**
	 * Unions the list of given dynamicMetaNetworks into a new dynamic meta-network. The
	 * union is performed without checking for compatibility.
	 * 
	 * @param dynamicMetaNetworkList
	 */
	public UnionDynamicMetaNetworksAlgorithm(List<DynamicMetaNetwork> dynamicMetaNetworkList) {
		this(new DynamicMetaNetwork(), dynamicMetaNetworkList);
	}

	public void cancel() {
		cancelled = true;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	public int getPercentDone() {
		return percentDone;
	}

	public String getProgressNote() {
		return progressNote;
	}

	public KeyframeCombineMethod getKeyframeCombineMethod() {
		return keyframeCombineMethod;
	}

	public void setKeyframeCombineMethod(KeyframeCombineMethod keyframeCombineMethod) {
		this.keyframeCombineMethod = keyframeCombineMethod;
	}

	/**
	 * Returns false only when cancelled. Because cancellation is checked before a target keyframe
	 * is removed, every removed keyframe is added back.
	 */
	private boolean unionKeyframes(DynamicMetaNetwork targetDMN, DynamicMetaNetwork sourceDMN) {
		List<MetaMatrix> sourceKeyframeList = sourceDMN.getKeyframeList();
		for (MetaMatrix sourceKeyframe: sourceKeyframeList) {
			if (isCancelled()) {
				// Exit out completely clean
				return false;
			}

			// Find the same matrix in the target
			MetaDate date = sourceKeyframe.getDate();
			// Removing first and adding the result back replaces the target keyframe instead of
			// leaving two keyframes at the same date.
			MetaMatrix targetKeyframe = targetDMN.removeKeyframe(date);

			MetaMatrix outputKeyframe = null;
			if (targetKeyframe == null) {
				// A source date that is new to the target gets a copy, so the source keyframe
				// itself is not shared.
				outputKeyframe = new MetaMatrix(sourceKeyframe);
			} else {
				MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(targetKeyframe, sourceKeyframe);
				switch (getKeyframeCombineMethod()) {
				case UNION_MAXIMUM:
					outputKeyframe = UnionAlgorithms.computeUnion(series, new UnionAlgorithms.UnionParameters(), null).metaMatrix;
					break;
				case INTERSECT_MINIMUM:
					outputKeyframe = Algorithms.computeIntersect(series, "minimum");
					break;
				default:
					break;
				}
				// The combined keyframe keeps the target's id.
				outputKeyframe.setId(targetKeyframe.getId());
			}
			outputKeyframe.setDate((Date) date);
			// Stitch the combined outputKeyframe back into the target 
			targetDMN.addKeyframe(outputKeyframe);
		}
		return true;
	}
	
	public void start() {
		progressNote = "Unioning dynamic meta-networks...";
		int count = sourceList.size();
		int index = 0;
		for (DynamicMetaNetwork sourceDMN: sourceList) {
			if (isCancelled()) {
				// terminate with a clean exit
				break;
			}
			// Progress is set before each source. With 4 sources it reads 0, 25, 50 and 75, then
			// 100 after the loop. An empty list skips the loop, so there is no division by zero.
			percentDone = 100 * index++ / count;
			// A cancel inside unionKeyframes is recorded here as an error for that source.
			if (!unionKeyframes(target, sourceDMN)) {
				error = true;
				errorMessage = "Could not union the dynamic meta-network " + sourceDMN.getId();
				break;
			}
		}
		percentDone = 100;
	}
	
	public DynamicMetaNetwork getResult() {
		return target;
	}

	public boolean isError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Selects how two keyframes with the same date are merged, and toString gives the label for
	 * display.
	 */
	public enum KeyframeCombineMethod {
		UNION_MAXIMUM("Union keyframes using maximum link values"),
		INTERSECT_MINIMUM("Intersect keyframes using minimum link values");

		String label;
		
		private KeyframeCombineMethod(String description) {
			this.label = description; 
		}
		
		public String toString() {
			return label;
		}
	}
	
}
