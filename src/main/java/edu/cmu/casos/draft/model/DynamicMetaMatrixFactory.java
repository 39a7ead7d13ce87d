/*
 * Helpers for dynamic meta-networks: loading one from a file, ordering keyframes and deltas by
 * date, moving a keyframe to a new date, and date arithmetic for building time steps.
 * NULL_DATE_COMPARATOR underlies the sorting: null dates come first, and KEYFRAME_DELTA_COMPARATOR
 * and both aggregation methods build on it. incrementDate steps a date by whole periods of a
 * DateIncrementOption, createStartDate rounds a date down to its period's start, and the
 * aggregation methods use incrementDate to thin or fill sorted date lists. changeKeyframeDate uses
 * KeyframeDateChangeOption to decide how a moved keyframe merges with one already at the target
 * date.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFactory;
import edu.cmu.casos.oradll.Algorithms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class DynamicMetaMatrixFactory {
	/**
	 * Orders null before any real date and treats two nulls as equal; non-null dates keep their
	 * natural order.
	 */
	public static final Comparator<Date > NULL_DATE_COMPARATOR = new Comparator<Date>() {
		@Override
		public int compare(Date d1, Date d2) {
			if(d1 == null && d2 == null) return 0;
			if(d1 == null) return -1;
			if(d2 == null) return 1;
			return d1.compareTo(d2);
		}
	};
	/**
	 * Returns the first non-null date in iteration order, or null for an empty collection or one
	 * holding only nulls.
	 */
	public static Date getFirstDate(Collection<Date> dateCollection) {
        for(Date date:dateCollection)
        {
        	if(date != null) return date;
        }
        return null;
	}
	/**
	 * Selects what changeKeyframeDate does when a keyframe already exists at the target date;
	 * REPLACE leaves the moved keyframe unchanged.
	 */
	public enum KeyframeDateChangeOption {
		REPLACE("Replace the existing keyframe with this one"),
		UNION("Union the existing keyframe with this one"),
		INTERSECT("Intersect the existing keyframe with this one");

		String label;

		KeyframeDateChangeOption(String v) {
			label = v;
		}

		@Override
		public String toString() {
			return label;
		}
	};
	/**
	 * The labels are returned by toString for display. The two week options step the same way in
	 * incrementDate and differ only in createStartDate.
	 */
	public enum DateIncrementOption {
		YEAR("Year"),
		MONTH("Month"),
		WEEK_MONDAY_START("Week (starting Monday)"),
		WEEK_SUNDAY_START("Week (starting Sunday)"),
		DAY("Day"),
		HOUR("Hour"),
		MINUTE("Minute"),
		SECOND("Second");

		private String label;

		DateIncrementOption(String val) {
		    label = val;
		}

		@Override
		public String toString() {
			return label;
		}

	}

    /**
     * Creates a DynamicMetaNetwork from a file, using the default measures model.
     */
    public static DynamicMetaNetwork readFile(String filePath) throws Exception {
        // A fresh measures model is loaded from the configured location on every call.
        OraMeasuresModel measuresModel = new OraMeasuresModel(OraConstants.getMeasuresFileLocation());

        return DynamicMetaMatrixFactory.createDynamicMetaMatrixFromFile(filePath, measuresModel);
    }

	/**
	 * Creates a DynamicMetaNetwork from a file; the first imported result is returned.
	 */
	public static DynamicMetaNetwork createDynamicMetaMatrixFromFile(String filePath, OraMeasuresModel measuresModel) throws Exception {
        GraphImporter importer = GraphImporterFactory.createGraphImporter(filePath);

        importer.read(filePath);

        // Only the first imported result is used.
        return importer.getResults().get(0);
	}

	/**
	 * Builds a new DynamicMetaNetwork whose id is the source id prefixed with "Copy of ", e.g.
	 * "net1" becomes "Copy of net1".
	 */
	public static DynamicMetaNetwork copyDynamicMetaNetwork(DynamicMetaNetwork dynamicMetaNetwork) {
		DynamicMetaNetwork dynamicMetaNetworkCopy = new DynamicMetaNetwork();
		dynamicMetaNetworkCopy.setId("Copy of " + dynamicMetaNetwork.getId());

		return dynamicMetaNetworkCopy;
	}

    /**
     * Sorts by date with nulls first; at equal dates a DeltaMetaNetwork sorts before a MetaMatrix
     * keyframe, and any other pair at equal dates compares as equal.
     */
    public static Comparator<IMetaNetwork> KEYFRAME_DELTA_COMPARATOR = new Comparator<IMetaNetwork>() {
        public int compare(IMetaNetwork metaNetwork1, IMetaNetwork metaNetwork2) {
            int dateComparison = NULL_DATE_COMPARATOR.compare(metaNetwork1.getDate(), metaNetwork2.getDate());
            if(dateComparison == 0) {
                if(metaNetwork1 instanceof MetaMatrix && metaNetwork2 instanceof DeltaMetaNetwork)
                    return 1;
                if(metaNetwork2 instanceof MetaMatrix && metaNetwork1 instanceof DeltaMetaNetwork)
                    return -1;
            }
            return dateComparison;
        }
    };
	public static void changeKeyframeDate(MetaMatrix metaMatrix, KeyframeDateChangeOption keyframeDateChangeOption, Date newDate) {
		DynamicMetaNetwork dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
		String id = metaMatrix.getId();
		Date oldDate = metaMatrix.getDate();
		// Looks up whatever keyframe already sits at the target date so it can be combined with
		// the moved one.
		MetaMatrix existingMetaMatrix = dynamicMetaMatrix.getKeyframeMetaNetwork(newDate);
		if(existingMetaMatrix != null) {
			// Union sums overlapping values and intersect keeps the minimum; REPLACE skips both
			// and the moved keyframe is used as is.
			MetaMatrixCompoundSeries mmcs = new MetaMatrixCompoundSeries(existingMetaMatrix, metaMatrix);
			if(KeyframeDateChangeOption.UNION == keyframeDateChangeOption) {
				metaMatrix = Algorithms.computeUnion(mmcs, new Algorithms.UnionParameters("sum"), null).metaMatrix;
			}
			else if(KeyframeDateChangeOption.INTERSECT == keyframeDateChangeOption) {
				metaMatrix = Algorithms.computeIntersect(mmcs, "minimum");
			}
			// The union and intersect results are new matrices, so the moved keyframe's id is put
			// back on them.
			metaMatrix.setId(id);
		}
		// Both dates are cleared before the date is changed, so the old slot is found by its old
		// date, and any keyframe at the new date is replaced by the single matrix added below.
		dynamicMetaMatrix.removeKeyframe(oldDate);
		dynamicMetaMatrix.removeKeyframe(newDate);
		metaMatrix.setDate(newDate);
		dynamicMetaMatrix.addKeyframe(metaMatrix);
	}
    public static Date incrementDate(Date date, DateIncrementOption option) {
    	return incrementDate( date,  option, 1);
    }
    /**
     * A null date returns null. Both week options add 7 * num days, e.g. num 2 adds 14 days; a
     * negative num steps backwards.
     */
    public static Date incrementDate(Date date, DateIncrementOption option, int num) {
    	Date nextDate = null;
		if(date != null) {
		    Calendar cal =  GregorianCalendar.getInstance();
		    cal.setTime(date);
		    switch (option) {
				case YEAR:
					cal.add(Calendar.YEAR, num);
					break;
				case MONTH:
					cal.add(Calendar.MONTH, num);
					break;
				case WEEK_SUNDAY_START:
				case WEEK_MONDAY_START:
					cal.add(Calendar.DATE, 7 * num);
					break;
				case DAY:
					cal.add(Calendar.DATE,  num);
					break;
				case HOUR:
					cal.add(Calendar.HOUR,  num);
					break;
				case MINUTE:
					cal.add(Calendar.MINUTE,  num);
					break;
				case SECOND:
					cal.add(Calendar.SECOND,  num);
					break;
			    default:
				    break;
				
	        }
		    nextDate = cal.getTime();
		}
	    return nextDate;
    }

    /**
     * Rounds a date down to the start of its period, clearing the smaller time fields down to
     * milliseconds; day and longer periods start at midnight.
     */
    public static Date createStartDate(Date date, DateIncrementOption option) {
    	// A null date returns null; SECOND and any option without a case return the date
    	// unchanged.
    	Date startDate = null;
		if(date != null) {
		    Calendar cal =  GregorianCalendar.getInstance();
		    cal.setTime(date);
		    // Sunday is the default first day for the week formula; WEEK_MONDAY_START overrides it
		    // before falling through.
		    cal.setFirstDayOfWeek(Calendar.SUNDAY);
		    switch (option) {
				case YEAR:
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.DATE, 1);
					cal.set(Calendar.MONTH, Calendar.JANUARY);
					break;
				case MONTH:
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					break;
				case WEEK_MONDAY_START:
					cal.setFirstDayOfWeek(Calendar.MONDAY);
					// falls through to the shared week handling
				case WEEK_SUNDAY_START:
					// Going back a week keeps the weekday but moves the result into the prior
					// week, so the forward step below lands on or before the original day.
					cal.add(Calendar.DATE, -7);

					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.HOUR_OF_DAY,  0);

					int day = cal.get(Calendar.DAY_OF_WEEK);
		    		// For example, with a Sunday start, a Wednesday (DAY_OF_WEEK 4) goes back 7
		    		// days and then forward 1 + 7 - 4 = 4 days, reaching the Sunday 3 days before
		    		// the original date; a Sunday itself goes back 7 and forward 7, staying put.
		    		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() + 7 - day);

					break;
				case DAY:
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.HOUR_OF_DAY,  0);
					break;
				case HOUR:
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MINUTE, 0);
					break;
				case MINUTE:
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.SECOND, 0);
					break;
		    default:
			    break;

	        }
		    startDate = cal.getTime();
		}
	    return startDate;
    }

    //Takes a list of dates and builds a list of dates spaced at least the date increment apart
    static public List<Date> createAggregatedDateList(List<Date> dateList, DateIncrementOption dateIncrementOption, int advanceBy) {
        // Sorts the caller's list in place, so the caller sees nulls moved first and real dates in
        // order.
        Collections.sort(dateList, NULL_DATE_COMPARATOR);
        List<Date> aggregatedDateList = new ArrayList<Date>();
        if(dateList.isEmpty()) return aggregatedDateList;
        Date date = null;
        Iterator<Date> dateIterator = dateList.iterator();
        //null dates sort first and are kept, up to the first real date
        while (dateIterator.hasNext()) {
            date = dateIterator.next();
            aggregatedDateList.add(date);
            if(date != null) break;
        }
        // Only nulls, or a single real date with nothing after it, ends here with the list as
        // collected.
        if(date == null || !dateIterator.hasNext()) return aggregatedDateList;
        if(aggregatedDateList.isEmpty()) {
            aggregatedDateList.add(date);
        }
        // For example, with DAY and advanceBy 1, the dates day1 08:00, day1 20:00, day2 09:00 and
        // day2 10:00 keep day1 08:00; the next threshold is day2 08:00, so day1 20:00 is skipped,
        // day2 09:00 is kept and moves the threshold to day3 09:00, and day2 10:00 is skipped in
        // this loop.
        Date startDate =  incrementDate(date, dateIncrementOption, advanceBy);

        while(dateIterator.hasNext()) {
            date = dateIterator.next();
            if(date.before(startDate)) continue;
            aggregatedDateList.add(date);
            startDate = incrementDate(date, dateIncrementOption, advanceBy);
        }
        // The last sorted date is always kept; in the example above day2 10:00 is appended here.
        if(aggregatedDateList.get(aggregatedDateList.size() -  1).compareTo(date) != 0) {
           aggregatedDateList.add(date);
        }
        return aggregatedDateList;
    }

   //Takes a list of dates and builds evenly spaced dates from the first real date up to the last date
   static public List<Date> createAggregatedDateListPattern(List<Date> dateList, DateIncrementOption dateIncrementOption, int advanceBy) {
        // Sorts the caller's list in place, as in createAggregatedDateList.
        Collections.sort(dateList, NULL_DATE_COMPARATOR);
        List<Date> aggregatedDateList = new ArrayList<Date>();
        if(dateList.isEmpty()) return aggregatedDateList;
        Date date = null;
        Iterator<Date> dateIterator = dateList.iterator();
        //null dates sort first and are kept
        while (dateIterator.hasNext() && date == null) {
            // The first real date ends this loop and is not added here; it is added as the first
            // step of the loop below.
            date = dateIterator.next();

            if(date == null) aggregatedDateList.add(date);
         }
        Date LastDateInList;
        LastDateInList = dateList.get(dateList.size() - 1);
        // If every entry is null, date stays null here and the nulls collected above are returned. A
        // non-positive advanceBy never moves date forward, so this loop would not end.
        if(date == null) return aggregatedDateList;
        // For example, with DAY and advanceBy 2, the dates day1 00:00 and day4 12:00 give day1 and
        // day3; day5 is not before the last date, so the loop stops and day4 12:00 is appended. A
        // single real date skips the loop and appears once.
        while(date.before(LastDateInList)) {
            aggregatedDateList.add(date);
            date = incrementDate(date, dateIncrementOption, advanceBy);
        }
        aggregatedDateList.add(LastDateInList);
        return aggregatedDateList;
    }

}
