/*
 * Holds an ordered run of result elements, sets their resYCat and resYSeg fields by one of two
 * rules, and renders the run as one comma-separated record. reasonAboutSegmentBoundDominates keeps
 * each element's inferred category and codes its position, while reasonAboutCategoryAndSegment
 * gives all elements the majority category. segmentHasMeaningfulContent and
 * getAmStringRepresentation read those fields, so a reasoning method has to run first.
 */
package edu.cmu.casos.rex;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

public class Segment {

	Vector<ResultElement> vElements = new Vector<ResultElement>();
	
	@Override
	public int hashCode() {
		// Hashes the elements' decimal hashes joined in order, so the same elements in another
		// order give another value; equals compares only these values.
		StringBuffer sb = new StringBuffer();
		for (ResultElement re : vElements) {
			sb.append(re.hashCode() + "");
		}
		return sb.toString().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Segment) {
			Segment other = (Segment) obj;
			return other.hashCode() == this.hashCode();
		}
		return false;
	}
	
	public void reasonAboutBoundary() {
		if (vElements.size() == 1) {
			vElements.get(0).resYSeg = "0";
		}
	}
	
	/**
	 * A lone element gets "0"; otherwise the first gets "1", the last "3" and the others "2",
	 * unless the category is "none". For loc, none, loc, loc the codes are 1, none, 2, 3.
	 */
	public void reasonAboutSegmentBoundDominates() {
		for (int i=0;i<vElements.size();i++) {
			ResultElement re = vElements.get(i);
			re.resYCat = re.infYCat;

			if (re.infYCat.equalsIgnoreCase("none")) {
				re.resYSeg = "none";
			} else if (vElements.size() == 1) {
				re.resYSeg = "0";
			} else if (i == 0) {
				re.resYSeg = "1";
			} else if (i == vElements.size() - 1) {
				re.resYSeg = "3";
			} else {
				re.resYSeg = "2";
			}
		}
	}
	
	/**
	 * An empty segment is false, and a single element counts only if its resYSeg is not "none".
	 */
	public boolean segmentHasMeaningfulContent() {
		boolean reply = false; 
		if (vElements.size() > 1) {
			reply = true;
		} else if (vElements.size() == 1) {
			ResultElement re = vElements.get(0);
			if (!re.resYSeg.equalsIgnoreCase("none")) {
				reply = true;
			}
		}
		return reply;
	}
	
	public void reasonAboutCategoryAndSegment() {
		
		String dominantCategory = getDominantCategoryWithinBoundary();
		
		for (ResultElement re : vElements) {
			if (dominantCategory == null) {
				re.resYCat = "none";
				re.resYSeg = "none";
			} else {
				re.resYCat = dominantCategory;
				re.resYSeg = re.infYSeg;
			}
			
			//safety net
			if (re.infYSeg.equalsIgnoreCase("none")) {
				re.resYCat = "none";
				re.resYSeg = "none";
			}
		}
	}
	
	/**
	 * Returns the most frequent inferred category other than "none", with ties going to the
	 * alphabetically first. Counts of loc 2, org 2 and per 1 give "loc". Returns null if no
	 * category qualifies.
	 */
	private String getDominantCategoryWithinBoundary() {
		String reply = null;
		
		Hashtable<String, Integer> htCategoryCount = new Hashtable<String, Integer>();
		for (ResultElement re : vElements) {
			if (!re.infYCat.equalsIgnoreCase("none")) {
				Integer in = htCategoryCount.get(re.infYCat);
				if (in == null) in = new Integer(0);
				htCategoryCount.put(re.infYCat, in + 1);
			}
		}

		int countOfBestCat = 0;
		HashSet<String> hsBestCats = new HashSet<String>();
		for (String cat : htCategoryCount.keySet()) {
			Integer catCount = htCategoryCount.get(cat); 
			int count = catCount;
			
			if (count > countOfBestCat) {
				hsBestCats.clear();
				hsBestCats.add(cat);
				countOfBestCat = count;
			} else if (count == countOfBestCat) {
				hsBestCats.add(cat);
			} 
		}

		//resolve ties
		if (hsBestCats.size() > 0) {
			TreeSet<String> ts = new TreeSet<String>();
			ts.addAll(hsBestCats);
			if (ts.size() > 0) {
				reply = ts.first();
			} else {
				reply = null;
			}
		}
		
		return reply;
	}


	/**
	 * The columns are the texts joined by spaces, the lowercased texts joined by underscores, each
	 * underscore part of the first element's resYCat with "na" blanked (or "knowledge"), and then
	 * all pos values. Comma tokens are skipped only in the text columns. Red/Cross with category
	 * org_na and pos NNP gives "Red Cross,red_cross,org,,NNP NNP".
	 */
	public String getAmStringRepresentation() {
		StringBuffer sb = new StringBuffer();
		boolean isFirst = true;
		for (ResultElement re : vElements) {
			
			if (!re.text.equals(",")) {
				if (!isFirst) {
					sb.append(" ");
				}
				isFirst = false;
				
				sb.append(re.text);
			}
		}
		sb.append(",");

		isFirst = true;
		for (ResultElement re : vElements) {
			if (!re.text.equals(",")) {
				if (!isFirst) {
					sb.append("_");
				}
				isFirst = false;
				
				sb.append(re.text.toLowerCase());
			}
		}
		sb.append(",");

		if (vElements.size() > 0 ) {
			String resYCat = vElements.get(0).resYCat;
			if (resYCat != null && resYCat.length() > 0) {
				String[] catComponents = resYCat.split("_");
				
				for (String s : catComponents) {
					if (s.equalsIgnoreCase("na")) {
						s = "";
					}
					sb.append(s + ",");
				}
			} else {
				sb.append("knowledge,");
			}
		}
		
		boolean isFirst2 = true;
		for (ResultElement re : vElements) {
			if (!isFirst2) {
				sb.append(" ");
			}
			isFirst2 = false;
			
			sb.append(re.pos);
		}
		
		return sb.toString();
	}

	
}
