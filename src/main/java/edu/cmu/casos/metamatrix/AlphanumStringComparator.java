package edu.cmu.casos.metamatrix;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Perform natural string comparisons, comparing numbers according to their numeric value
 * rather than digits-by-digits.
 * 
 * For timing this comparator on a sample list see the main method of this class.
 * 
 */
public class AlphanumStringComparator implements Comparator<CharSequence> {
	/**
	 * Each match is a run of non-digits followed by a run of digits, either of which may be empty.
	 * "a1c10" matches as ("a","1"), ("c","10"), then an empty match at the end.
	 */
	private final Pattern PATTERN = Pattern.compile("(\\D*)(\\d*)");

	@Override
	public int compare(CharSequence o1, CharSequence o2) {
		Matcher matcher1 = PATTERN.matcher(o1);
		Matcher matcher2 = PATTERN.matcher(o2);

		// Stops as soon as either string has no further match, so the shorter string decides the
		// result below.
		while ( matcher1.find() && matcher2.find() ){
			int result;
			
			// Compare non-numeric prefixes, e.g. column1 vs column2
			result = matcher1.group(1).compareTo( matcher2.group(1) );
			if ( 0 != result ) return result;
			
			// Compare numeric suffices
			if (matcher1.group(2).isEmpty()){
				if (matcher2.group(2).isEmpty()){
					// No numeric suffix on either side: both are equal
					return 0;
				}
				else{
					// Empty suffix string comes before an non-empty one
					return -1;
				}
			}
			else{
				if (matcher2.group(2).isEmpty()){
					// Empty suffix string comes before an non-empty one
					return 1; 
				}
			}

			// Both have non-empty numeric suffices to compare
			result = new BigInteger(matcher1.group(2)).compareTo( new BigInteger(matcher2.group(2)) );
			// Equal numbers move on to the next prefix/number pair, so "a1c2" sorts before
			// "a1c10".
			if ( 0 == result ) continue;
			return result;
		}
		
		//two results: compare the hits
		if ( matcher1.hitEnd() && matcher2.hitEnd() ) return 0;
		// When only one matcher ran out of input, that string is a prefix of the other in this
		// chunking and sorts first.
		return matcher1.hitEnd() ? -1 : 1; //the truncated one is smaller
	}
	
	/**
	 * Times sorting a sample list with this comparator and prints the sorted list.
	 */
	public static void main(String[] args) {
		try{
			List<String> list = new ArrayList<String> ();
			// The loop runs once. Raising the bound repeats the sample to give the timing a larger
			// list.
			for (int i = 0; i < 1; i++) {
				list.add("A1");
				list.add("a1");
				list.add("a2");
				list.add("a10");
				list.add("a1c1");
				list.add("a1c2");
				list.add("a1c10");
				list.add("a1c20");
				list.add("a100");
				list.add("b3");
				list.add("c3");
				list.add("cc3");
				list.add("cc2");
				list.add("1.doc");
				list.add("2.doc");
				list.add("3.doc");
				list.add("4.doc");
				list.add("5.doc");
				list.add("6.doc");
				list.add("7.doc");
				list.add("8.doc");
				list.add("9.doc");
				list.add("10.doc");
				list.add("11.doc");
				list.add("12.doc");
				list.add("13.doc");
				list.add("14.doc");
				list.add("15.doc");
				list.add("16.doc");
				list.add("17.doc");
				list.add("18.doc");
				list.add("19.doc");
				list.add("20.doc");
				list.add("100.doc");
				list.add("101.doc");
				list.add("102.doc");
			}
			long t0 = System.nanoTime();
			list.sort(new AlphanumStringComparator());
			
			long t1 = System.nanoTime();
			System.out.println(t1-t0);
			for (String e : list) {
				System.out.println(e);
			}
		}
		catch(Throwable t){
			t.printStackTrace();
			System.exit(-1);
		}
	}
}
