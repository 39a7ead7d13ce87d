/*
 * Represents a token or a merged span whose label is a numeric code y, shared with every instance
 * through static tables that map label strings to codes and back. The constructor registers unseen
 * labels, setLabelCoding replaces the tables from a fixed coding, and getLabel turns codes back
 * into strings. Instances compare by text, label and pos, print as tab-separated rows, and
 * getCombinedTextElement merges a run into one element.
 */
package edu.cmu.casos.rex;

import java.util.Hashtable;
import java.util.Vector;

public class TextElement implements Comparable {

	String text = null;
	String label = null;
	int nerFeaturePos = -1;
	int y = -1;
	/** coding retained from source*/
	int orgY = -1;
	
	String pos = "";
	public String pos2 = "";

	/**
	 * This is the next code handed to an unseen label; setLabelCoding only raises it, so new codes
	 * stay above every loaded one.
	 */
	static int lastLabelId = 0;
	public static Hashtable<String,Integer> htLabels = new Hashtable<String,Integer>();
	/**
	 * The code-to-label inverse is built lazily by getLabel when null and rebuilt by
	 * setLabelCoding.
	 */
	static Hashtable<Integer,String> htLabelsInverse;

	/** space-separated labels of the elements this one was combined from */
	String combindedLabels = null;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(text).append("\t").append("label:");
		sb.append(label).append("\t").append("nerFeaturePos:");
		sb.append(nerFeaturePos).append("\t").append("y:");
		sb.append(y).append("\t").append("orgY");
		sb.append(orgY).append("\t").append("pos");
		sb.append(pos).append("\t").append("pos2");
		sb.append(pos2).append("\t");
		return sb.toString();
	}
	
	public TextElement(String aText, String aLabel, int aNerFeaturePos) {
		this.text = aText;
		this.nerFeaturePos = aNerFeaturePos;
		if (aLabel != null) {
			this.label = aLabel;
			Integer yInteger = htLabels.get(aLabel);
			if (yInteger != null) {
				this.y = yInteger.intValue();
			} else {
				// The post-increment hands out the current counter and then advances it, so with
				// no coding loaded the first unseen label gets 0.
				int nextY = lastLabelId++;
				htLabels.put(aLabel, new Integer(nextY));
				this.y = nextY;
			}
			// The code is kept as the original coding and stays in y, which the CRF trains on,
			// until inference overwrites y; the label is reset.
			this.orgY = this.y;
			this.label = null;
		}
	}

	/**
	 * Keys are numeric codes as text and values are label strings. Both tables are replaced, which
	 * drops codes the constructor added earlier. Any key that fails to parse ends the process.
	 * With codes 0 and 3, lastLabelId becomes at least 4.
	 */
	public static void setLabelCoding(Hashtable<String, String> htCoding) {
		try  {
			htLabels = new Hashtable<String,Integer>();
			htLabelsInverse = new Hashtable<Integer, String>();
			for (String code : htCoding.keySet()) {
				String label = htCoding.get(code);
				int labelId = Integer.parseInt(code.trim());
				htLabelsInverse.put(labelId, label);
				htLabels.put(label, labelId);
				lastLabelId = Math.max(lastLabelId, labelId + 1);
			}
		} catch (Exception e) {
			System.out.println("TextElement.setLabelCoding() error:" + e);
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The columns are text, label, inferred label, orgY, y, nerFeaturePos, pos, pos2 and an empty
	 * column, followed by the original and inferred labels split on underscores into tab-ended
	 * cells; "loc_city" yields "loc\tcity\t". headerTabString names only the first six columns.
	 */
	public String tabString() {
		String sYorig = getLabel(orgY);
		if (sYorig == null) {
			System.out.println(getClass().getName() + ".tabString() y:" + y);
			System.out.println(getClass().getName() + ".tabString() orgY:" + orgY);
			System.out.println(getClass().getName() + ".tabString() sYorig:" + sYorig);
			System.out.println(getClass().getName() + ".tabString() label:" + this.label);
			System.out.println(getClass().getName() + ".tabString() text:" + text);
			System.out.println(getClass().getName() + ".tabString() this.htLabels:" + htLabels);
			System.out.println(getClass().getName() + ".tabString() this.htLabelsInverse:" + htLabelsInverse);
			System.out.println(getClass().getName() + ".tabString() -------------------------");
		}

		String sYInferred = getLabel(y);
		
		StringBuffer sb = new StringBuffer();
		String[] asYorig = sYorig.split("_");
		for (String s : asYorig) {
			sb.append(s);
			sb.append("\t");
		}
		sb.append("\t");
		String[] asYInferred = sYInferred.split("_");
		for (String s : asYInferred) {
			sb.append(s);
			sb.append("\t");
		}
		
		
		return
			text + "\t" + label + "\t" + 
			getLabel(this.y) + "\t" +
			orgY + "\t" + y + "\t" + nerFeaturePos + 
			"\t" + pos + "\t" + pos2+ "\t" +
			"\t" + sb.toString();
	}

	public static String headerTabString() {
		return "x\tlabel-org\tlabel-learned\ty-org\ty-learned\tnerFeaturePos-org";
	}

	/**
	 * When the code is missing, this copies every label whose code is absent from the inverse
	 * table, which picks up codes the constructor added after the inverse was built, and then
	 * retries. A code that is still unknown gives null.
	 */
	public static String getLabel(int y) {
		if (htLabelsInverse ==  null) {
			htLabelsInverse = new Hashtable<Integer,String>();
			for (String s : htLabels.keySet()) {
				htLabelsInverse.put(htLabels.get(s), s);
			}
		}
		String reply = htLabelsInverse.get(new Integer(y));
		if (reply == null) {
			// remap cases where additional label codes were generated along the way
			for (String s : htLabels.keySet()) {
				Integer intLabelCode = htLabels.get(s);
				if (!htLabelsInverse.containsKey(intLabelCode)) {
					htLabelsInverse.put(intLabelCode, s);
				}
			}
			reply = htLabelsInverse.get(new Integer(y));
		}
		return reply;
	}
	
	public String getLabel() {
		return getLabel(this.y);
	}

	@Override
	public boolean equals(Object o) {
		return compareTo(o) == 0;
	} 

	/**
	 * Falls back to the element's own label unless the element came from getCombinedTextElement.
	 */
	public String getCombinedLabels () {
		if (combindedLabels == null) {
			return getLabel();
		} else {
			return combindedLabels;
		}
	}

	/**
	 * Orders by text, then by the label string for y, then by pos when both are non-null; other
	 * types compare by toString. equals holds exactly when this returns 0.
	 */
	@Override
	public int compareTo(Object o) {
		int reply;
		if (o instanceof TextElement) {
			TextElement test = (TextElement) o;
			reply=0;
			reply = this.text.compareTo(test.text);
			
			if (reply == 0) {
				String thisLabel = this.getLabel();
				String otherLabel = test.getLabel();
				
				reply = thisLabel.compareTo(otherLabel);
			}
			
			if (reply==0 && this.pos != null && test.pos != null) {
				reply=this.pos.compareTo(test.pos);
			}
		} else {
			reply = toString().compareTo(o.toString());
		}
		return reply;
	}
	
	public String getCharacteristicString() {
		return this.text + "-" + this.pos + "-" + this.y;
	}

	/**
	 * Joins the texts and pos values with spaces and keeps the most frequent label. Ties go to the
	 * alphabetically last, so loc, loc, org gives loc but loc, org gives org. The local table
	 * shadows the static one, which the constructor call still updates.
	 */
	public static TextElement getCombinedTextElement(Vector<TextElement> vInput) {
		TextElement reply = null;

		Hashtable<String, Integer> htLabels = new Hashtable<String, Integer>();
		StringBuffer sbPos = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		
		StringBuffer sbCombinedLabels = new StringBuffer();

		for (TextElement te : vInput) {
			sb.append(te.text);
			sb.append(" ");
			sbPos.append(te.pos);
			sbPos.append(" ");

			String label = te.getLabel();
			Integer in = htLabels.get(label);
			if (in == null) {
				htLabels.put(label, new Integer(1));
			} else {
				htLabels.put(label, new Integer(in + 1));
			}
			
			sbCombinedLabels.append(te.getCombinedLabels());
			sbCombinedLabels.append(" ");
		}

		int highestCount = 0;
		String labelOfHighestCount = "";
		for (String label : htLabels.keySet()) {
			int count = htLabels.get(label);
			if (count > highestCount) {
				highestCount = count;
				labelOfHighestCount = label;
			} else if (count == highestCount && labelOfHighestCount.compareTo(label) < 0) {
				labelOfHighestCount = label;
			}
		}

		reply = new TextElement(sb.toString().trim(), labelOfHighestCount, -2); 
		reply.pos = sbPos.toString().trim();
		reply.combindedLabels = sbCombinedLabels.toString().trim();
		
		return reply;
	}
}
