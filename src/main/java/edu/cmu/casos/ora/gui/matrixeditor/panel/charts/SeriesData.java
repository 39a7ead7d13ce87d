package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.AlphanumStringComparator;
import edu.cmu.casos.util.Histogram;

import gnu.trove.map.hash.TFloatIntHashMap;
import gnu.trove.procedure.TFloatIntProcedure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Class representing data used in the series.
 *
 */
public class SeriesData {

    // Whether the data represents categorical data or histogram.
    public final boolean categorical;

    // The size of the data set.
    public final int size;

    // The keys of the keys/values pairs for categorical data, or null histogram.
    public final String[] keys;

    // The values for both categorical and histogram representations.
    public final double[] values;

    // Construct a series with the specified size for categorical data.
    public SeriesData(int size) {
        this(size, true);
    }

    // Construct a series with the specified size and data type.
    public SeriesData(int size, boolean categorical) {
        this.size = size;
        this.categorical = categorical;
        // Only categorical series get a keys array; histogram series leave keys null, which
        // sortByKey relies on.
        this.keys = categorical? new String[size] : null;
        this.values = new double[size];
    }

    // Create a categorical series from the given histogram.
    public static <Key> SeriesData createCategorical(Histogram<Key> hist) {
        final SeriesData result = new SeriesData(hist.getKeyCount());
        final GraphMeasures.Counter counter = new GraphMeasures.Counter();
        hist.foreachEntry(new Histogram.IForEach<Key>() {

            @Override
            public void entry(Key key, int count) {
                // The counter advances once per entry, so keys and values stay paired at the same
                // index and fill exactly getKeyCount slots.
                result.keys[(int)counter.count] = key.toString();
                result.values[(int)counter.count] = count;
                ++counter.count;
            }
        });

        return result;
    }

    // Create a categorical series from the given floating point numbers.
    public static SeriesData createCategorical(float[] nums) {
        final TFloatIntHashMap map = new TFloatIntHashMap();
        for (int i = 0; i < nums.length; ++ i) {
            // Counts occurrences of each distinct float: puts 1 for a new key, otherwise adds 1.
            // For example {2.0, 2.0, 3.5} gives 2.0 -> 2 and 3.5 -> 1.
            map.adjustOrPutValue(nums[i], 1, 1);
        }

        // Size is the number of distinct values, so an empty input gives an empty series.
        final SeriesData result = new SeriesData(map.size());
        final GraphMeasures.Counter counter = new GraphMeasures.Counter();
        map.forEachEntry(new TFloatIntProcedure() {

            @Override
            public boolean execute(float key, int count) {
                // The float key is stored as formatted text, so later key sorting is by that text
                // and not by numeric value.
                result.keys[(int)counter.count] = CasosNumberFormat.format(key);
                result.values[(int)counter.count] = count;
                ++counter.count;
                // Returning true keeps the iteration going over every entry.
                return true;
            }
        } );

        return result;
    }

    // Create a histogram from the given values.
    public static SeriesData createHistogram(float[] values) {
        // Histogram data keeps the raw values one-for-one, with no binning and no keys.
        final SeriesData result = new SeriesData(values.length, false);
        for (int i = 0; i < result.size; ++ i) {
            result.values[i] = values[i];
        }

        return result;
    }

    // Sort keys in alphanumeric order.
    public void sortByKey() {
        // Histogram series have no keys, so there is nothing to order.
        if (this.keys == null) {
            return;
        }

        // Sorts an index permutation rather than the arrays themselves so that keys and values
        // move together.
        List<Integer> indices = new ArrayList<>(this.size);
        for (int i = 0; i < this.size; ++i) {
            indices.add(i);
        }
        final AlphanumStringComparator comparator = new AlphanumStringComparator();
        indices.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return comparator.compare(SeriesData.this.keys[o1], SeriesData.this.keys[o2]);
            }
        });

        // Copies are needed because the loop overwrites the arrays it reads from.
        String[] origKeys = this.keys.clone();
        double[] origValues = this.values.clone();
        for (int i = 0; i < this.size; ++ i) {
            this.keys[i] = origKeys[indices.get(i)];
            this.values[i] = origValues[indices.get(i)];
        }
    }
}
