/*
 * Reads a tab-separated usage-measures file with a header row, mapping each data row's cells to
 * numeric measures by position, so the enum's order must mirror the file's column order.
 */
package edu.cmu.casos.dataimport.table.text;

import edu.cmu.casos.dataimport.StringUtils;

import java.io.File;
import java.util.EnumMap;

public class TextMapperUsageMeasuresReader extends AbstractTextMapperFileReader {

    /**
     * Holds only the current row's measures that parsed as numbers; a missing key means the cell
     * was empty or non-numeric.
     */
    private EnumMap<UsageMeasureHeaderColumn, Float> usageMeasureMap = new EnumMap<UsageMeasureHeaderColumn, Float>(UsageMeasureHeaderColumn.class);

    public TextMapperUsageMeasuresReader(File file) throws Exception {
        super(file, true);
    }

    /**
     * Declaration order is the column index: ordinal 0 is the id column, 3 is concept_count, and
     * so on; names are not matched against the header.
     */
    public enum UsageMeasureHeaderColumn {
        Unique_ID,
        Author,
        Date,
        concept_count,
        reading_difficulty,
        named_entity,
        abusive,
        exclusive,
        poweranger,
        powerencourage,
        powerfear,
        powerforbidden,
        powergreed,
        powerlust,
        powersafety,
        absolutist,
        equivocal,
        connective,
        postive,
        negative,
        first_person,
        second_person,
        third_person,
        pronounnum,
        numbers,
        expletive,
        num_all_caps,
        avg_sentence_length,
        num_sentences,
        avg_word_length,
        num_exclaimation_points,
        num_question_marks,
        is_in_all_caps,
        num_happy_emopticons,
        num_sad_emopticons,
        num_angry_emopticons,
        num_embarrased_emopticons,
        num_symbol_concepts,
        num_identities
    }

    @Override
    protected boolean parse(String[] row) throws Exception {
        usageMeasureMap.clear();
        this.currentObjectId = row[0];

        for (UsageMeasureHeaderColumn usageMeasureHeaderColumn: UsageMeasureHeaderColumn.values()) {
            // A row shorter than the enum's column count throws ArrayIndexOutOfBoundsException out
            // of advance.
            String str = row[usageMeasureHeaderColumn.ordinal()];
            if (StringUtils.isNotEmpty(str)) {
                try {
                    // A cell that is not a number is dropped from the map rather than failing the
                    // row.
                    Float value = Float.valueOf(str);
                    usageMeasureMap.put(usageMeasureHeaderColumn, value);
                } catch (Exception ex) {}
            }
        }
        return true;
    }

    /**
     * Returns null for a measure that was absent or non-numeric in the current row.
     */
    public Float getUsageMeasureValue(UsageMeasureHeaderColumn usageMeasureHeaderColumn) {
        return usageMeasureMap.get(usageMeasureHeaderColumn);
    }
}
