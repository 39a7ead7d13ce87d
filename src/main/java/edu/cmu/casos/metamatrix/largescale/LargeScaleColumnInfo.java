/*
 * Mutable record describing one input column: its position, its role, the format of its values and
 * whether its labels are already indices; callers read and write the public fields directly.
 */
package edu.cmu.casos.metamatrix.largescale;

public class LargeScaleColumnInfo {
    public int index;
    public LargeScaleColumnType type;
    public LargeScaleDataType dataType;
    public boolean labelsAreIndices;

    /**
     * No constructor sets this, so it stays 0 until assigned.
     */
    public int maximumLabelValue;

    public LargeScaleColumnInfo() {
    }

    public LargeScaleColumnInfo(int index, LargeScaleColumnType type, LargeScaleDataType dataType, boolean labelsAreIndices) {
        this.index = index;
        this.type = type;
        this.dataType = dataType;
        this.labelsAreIndices = labelsAreIndices;
    }

    public LargeScaleColumnInfo(int index, LargeScaleColumnType type, LargeScaleDataType dataType) {
        this(index, type, dataType, false);
    }
}
