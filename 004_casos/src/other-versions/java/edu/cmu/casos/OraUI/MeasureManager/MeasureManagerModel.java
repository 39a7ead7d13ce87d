/*
 * Holds the measure-selection state for a measure manager. It builds a key-set model of measures
 * through a KeySetMeasureController, answers which measures are selected, and hands out each
 * measure's collected parameter inputs. Each key-set item carries an OraMeasureInputValues list,
 * whose constructor seeds one OraMeasureInputValue with a ParameterValue per matrix and scalar
 * parameter of the measure, and the per-measure getters read that first entry. Reports that use a
 * measure are found by scanning the measures model's report list and are cached per measure. The
 * constructor populates the key-set model before returning, so the selection and parameter lookups
 * can run on any constructed instance.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OraReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeasureManagerModel {
    private OraMeasuresModel oraMeasuresModel;

    /**
     * Cache from measure to the reports that use it, filled lazily by getReportsForMeasure;
     * lookups depend on OraMeasure's equals and hashCode.
     */
    private Map<OraMeasure, List<OraReport>> measureReportListMap = new HashMap<OraMeasure, List<OraReport>>();
    private KeySetMeasureModel keySetModel;
    private KeySetMeasureController keySetController;

    public MeasureManagerModel(OraMeasuresModel oraMeasuresModel) {
        this.oraMeasuresModel = oraMeasuresModel;

        keySetController = new KeySetMeasureController(oraMeasuresModel);
        keySetModel = keySetController.createKeySetModel();
        keySetModel.setDefaultSelectionState(true);
        keySetController.populateKeySetModel(keySetModel);
    }

    /**
     * Returns the ids of selected measures whose output levels include graph or node level, in the
     * order given by getAllMeasureIDs; measures at dyad level only are skipped even when selected.
     */
    public List<String> getSelectedMeasureIds() {
        oraMeasuresModel.getAllMeasureIDs();
        List<String> measureIds = oraMeasuresModel.getAllMeasureIDs();
        List<String> selectedMeasureIds = new ArrayList<String>();
        for (String measureId : measureIds) {
            oraMeasuresModel.getMeasureByID(measureId);
            OraMeasure measure = oraMeasuresModel.getMeasureByID(measureId);

            // Graph level is tested first, so a measure listing several levels is handled by the
            // first branch that matches; a measure listing both "dyadLevel" and "nodeLevel" is
            // still collected.
            if(measure.getOutputLevels().contains("graphLevel")) {
                if (isSelectedMeasure(measureId)){
                    selectedMeasureIds.add(measureId);
                }
            } else if(measure.getOutputLevels().contains("nodeLevel")) {
                if (isSelectedMeasure(measureId)){
                    selectedMeasureIds.add(measureId);
                }
            } else if(measure.getOutputLevels().contains("dyadLevel")) {
                // Do nothing
            } else {
                // An unknown output level aborts the whole call with an unchecked exception rather
                // than skipping that measure, so one bad measure definition fails the lookup for
                // all of them.
                throw new RuntimeException("Unknown output levels " + measure.getOutputLevels() + " for measure " + measure.getId());
            }
        }
        return selectedMeasureIds;
    }

    /**
     * Scans the selected key-set items in order and compares measure ids case-insensitively, so
     * "Degree" matches "degree"; it stops at the first match and returns false when nothing is
     * selected.
     */
    public boolean isSelectedMeasure(String measureId) {
        boolean isSelected = false;
        Iterator<KeySetMeasureItem> iterator = getKeySetModel().getSelectedItems().iterator();
        while(iterator.hasNext()) {
            // getObject returns OraMeasureInputValues

            KeySetMeasureItem item = iterator.next();
            // Each key-set item carries the OraMeasureInputValues list built for its measure, and
            // the measure is read back from it.
            OraMeasureInputValues oraMeasureInputValues = item.getObject()   ;
            OraMeasure measure = oraMeasureInputValues.getMeasure();

            if (measure.getId().equalsIgnoreCase(measureId)) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Reads from the first input entry of the measure's key-set item and returns null only if that
     * entry itself is null.
     */
    public List<ParameterValue> getMatrixParameters(String measureId) {
        OraMeasureInputValue measureInputValue = getMeasureInputValue(oraMeasuresModel.getMeasureByID(measureId));
        if (measureInputValue == null) {
            return null;
        }
        return measureInputValue.getMatrixParameterValues();
    }

    public List<ParameterValue> getScalarParameters(String measureId) {
        OraMeasureInputValue measureInputValue = getMeasureInputValue(oraMeasuresModel.getMeasureByID(measureId));
        if (measureInputValue == null) {
            return null;
        }
        return measureInputValue.getScalarParameterValues();
    }

    /**
     * With the base OraMeasureInputValue this yields null, since its getDyadOutputLocation returns
     * null.
     */
    public String getDyadLevelOutputLocation(String measureId) {
        OraMeasureInputValue measureInputValue = getMeasureInputValue(oraMeasuresModel.getMeasureByID(measureId));
        if (measureInputValue == null) {
            return null;
        }
        return measureInputValue.getDyadOutputLocation();
    }

    public String getDyadLevelOutputFormat(String measureId) {
        OraMeasureInputValue measureInputValue = getMeasureInputValue(oraMeasuresModel.getMeasureByID(measureId));
        if (measureInputValue == null) {
            return null;
        }
        return measureInputValue.getDyadOutputFormat();
    }

    /**
     * Requires a key-set item for the measure's id whose input list has at least one entry;
     * OraMeasureInputValues seeds exactly one in its constructor, so index 0 exists unless it was
     * removed.
     */
    public MeasureManagerModel.OraMeasureInputValue getMeasureInputValue(OraMeasure measure) {
        OraMeasureInputValues measureInputValues = getKeySetModel().getItem(measure.getId()).getObject();
        OraMeasureInputValue measureInputValue = measureInputValues.get(0);
        return measureInputValue;
    }

    /**
     * Unlike getMeasureInputValue, this returns null when no key-set item exists for the id.
     */
    public OraMeasureInputValues getMeasureInputValues(String measureId) {
        KeySetMeasureItem measureItem = getKeySetModel().getItem(measureId);

        if (measureItem == null) {
            return null;
        }
        return measureItem.getObject();
    }

    public KeySetMeasureModel getKeySetModel() {
        return keySetModel;
    }

    public KeySetMeasureController getKeySetController() {
        return keySetController;
    }

    public OraMeasuresModel getOraMeasuresModel() {
        return oraMeasuresModel;
    }

    /**
     * Returns the OraReports that use the specified OraMeasure
     */
    public List<OraReport> getReportsForMeasure(OraMeasure measure) {
        // Example: if reports A, B and C exist and only A and C contain the measure, the first
        // call scans all three and stores [A, C]; later calls return that same list object without
        // scanning again.
        List<OraReport> reportList = measureReportListMap.get(measure);
        if (reportList == null) {
            reportList = new ArrayList<OraReport>();
            for (OraReport report : oraMeasuresModel.getReportList()) {
                if (report.getMeasures().contains(measure)) {
                    reportList.add(report);
                }
            }
            measureReportListMap.put(measure, reportList);
        }
        return reportList;
    }

    /**
     * An OraMeasureInputValue represents a single the inputs collected for a run of OraMeasure (
     * E.g., "Use Email_b1 for analyzing InteractionFriendship": for parameters a ParameterValue element.
     * Need OraMeasure because we need to reference e.g., getScalarParameters.
     */
    public static class OraMeasureInputValue implements Comparable<OraMeasureInputValue> {

        private OraMeasure measure;
        private List<ParameterValue> matrixParameterValues;
        private List<ParameterValue> scalarParameterValues;

        /**
         * Creates one empty ParameterValue per matrix parameter and then one per scalar parameter,
         * in the measure's order; ParameterTable relies on this order to map column i to the i-th
         * value.
         */
        public OraMeasureInputValue(OraMeasure measure) {
            this.measure = measure;
            matrixParameterValues = new ArrayList<ParameterValue>();
            for (OraMeasure.MatrixParameter parameter : measure.getMatrixParameters()) {
                matrixParameterValues.add(new ParameterValue(parameter));
            }
            scalarParameterValues = new ArrayList<ParameterValue>();
            for (OraMeasure.ScalarParameter parameter : measure.getScalarParameters()) {
                scalarParameterValues.add(new ParameterValue(parameter));
            }
        }

        public OraMeasure getMeasure() {
            return measure;
        }

        public List<ParameterValue> getMatrixParameterValues() {
            return matrixParameterValues;
        }

        /**
         * Matches by reference identity, so the argument must be the same object that the
         * measure's getMatrixParameters list holds; returns null when there is no match.
         */
        public ParameterValue getMatrixParameterValue(OraMeasure.MatrixParameter parameter) {
            for (ParameterValue value : matrixParameterValues) {
                if (value.getParameter() == parameter) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Replaces the list as a whole; the table's column mapping expects it to keep one entry
         * per matrix parameter, in order.
         */
        public void setMatrixParameterValues(List<ParameterValue> matrixParameterValues) {
            this.matrixParameterValues = matrixParameterValues;
        }

        public void addMatrixParameterValue(ParameterValue value) {
            matrixParameterValues.add(value);
        }

        public List<ParameterValue> getScalarParameterValues() {
            return scalarParameterValues;
        }

        /**
         * Same identity matching as getMatrixParameterValue, over the scalar values.
         */
        public ParameterValue getScalarParameterValue(OraMeasure.ScalarParameter parameter) {
            for (ParameterValue value : scalarParameterValues) {
                if (value.getParameter() == parameter) {
                    return value;
                }
            }
            return null;
        }

        public void setScalarParameterValues(List<ParameterValue> scalarParameterValues) {
            this.scalarParameterValues = scalarParameterValues;
        }

        public void addScalarParameterValue(ParameterValue value) {
            scalarParameterValues.add(value);
        }

        /**
         * No dyad output location or format is stored in this class; both getters return null.
         */
        public String getDyadOutputLocation() {
            return null;
        }

        public String getDyadOutputFormat() {
            return null;
        }

        /**
         * Ordering delegates to the measures' own ordering, so two entries for the same measure
         * compare as equal.
         */
        public int compareTo(MeasureManagerModel.OraMeasureInputValue object) {
            return getMeasure().compareTo(object.getMeasure());
        }
    }

    /**
     * OraMeasureInputValues is a list of one for OraMeasureInputValue
     */
    public static class OraMeasureInputValues extends ArrayList<OraMeasureInputValue> implements Comparable<OraMeasureInputValues> {
        private OraMeasure measure;

        /**
         * Seeding one entry is what lets callers read index 0, and it is also the row that
         * ParameterTable.clear keeps.
         */
        public OraMeasureInputValues(OraMeasure measure) {
            this.measure = measure;
            this.add(new OraMeasureInputValue(measure));
        }

        public OraMeasure getMeasure() {
            return measure;
        }

        /**
         * Lists are ordered by their measures, like the entries they contain.
         */
        public int compareTo(OraMeasureInputValues object) {
            return getMeasure().compareTo(object.getMeasure());
        }
    }

    // a value applied to a measure parameter
    // Can be applied to matrix parameter, e.g., "Checked in Email_b1" OR "Run with Email_b1"
    // Can be applied to scalar parameter, e.g., "Start Date: 3/14/2012"
    public static class ParameterValue {
        private OraMeasure.Parameter parameter;
        /**
         * Null means no value has been chosen; ParameterTable stores null when its placeholder
         * item is picked.
         */
        private String value;

        public ParameterValue(OraMeasure.Parameter parameter) {
            this.parameter = parameter;
        }

        public OraMeasure.Parameter getParameter() {
            return parameter;
        }

        public void setParameter(OraMeasure.Parameter parameter) {
            this.parameter = parameter;
        }

        public String get() {
            return value;
        }

        public void set(String value) {
            this.value = value;
        }
    }
}
