package edu.cmu.casos.dataimport.surveymonkey;

import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

public class SurveyMonkeyImporter extends AbstractGraphImporter {
    private QuestionResponseSchema schema;

    public QuestionResponseSchema getSchema() {
        return schema;
    }

    public void setSchema(QuestionResponseSchema schema) {
        this.schema = schema;
    }

    /**
     * Get all questions for the output file format. Output format is expected to come from surveymonkey.com.
     *
     * @param filenames array of spreadsheet file names.
     * @return a collection of questions.
     */
    public static Collection<Question> getQuestions(String... filenames) {
        // The set only filters repeats; the list keeps first-seen order across all files, so a
        // header shared by several files appears once.
        Set<Question> dedupSetQuestion = new HashSet<>();
        List<Question> questions = new ArrayList<>();

        for (String filename : filenames) {
            // A file that cannot be opened or read is printed and skipped, so the result holds the
            // questions of the remaining files.
            try (ITableReader tableReaderExcel = TableReaderFactory.create(filename)) {
                tableReaderExcel.setHasHeaderRow(true);
                String[] cells = tableReaderExcel.getHeadersAndAdvanceToFirstDataRow();
                for (String cell : cells) {
                    Question question = new Question(cell);
                    if (!dedupSetQuestion.contains(question)) {
                        questions.add(question);
                        dedupSetQuestion.add(question);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return questions;
    }

    /**
     * Get question choice for a base headers row stored in the array of headers.
     *
     * @param headers The xls headers for a table.
     * @return An array of question choices. Should be the same length as the number of headers.
     */
    public static String[] getQuestionChoices(String[] headers) {

        if (headers == null) {
            return null;
        }

        // Each header gets a choice at the same index, so choices[i] belongs to headers[i].
        String[] choices = new String[headers.length];

        for (int i=0; i < headers.length; i++) {
            choices[i] = FormatAnalyzer.getXlsPlusHeaderChoice(headers[i]);
        }

        return choices;
    }

    /**
     * @param filenames name of the xlsx file.
     * @throws Exception if no schema is set or a file is not in XLS+ format.
     */
    @Override public void read(String... filenames) throws Exception {

        // A schema must be set first, because every column is looked up in it.
        if (schema == null) {
            throw new Exception("No Survey Monkey Schema has been set.");
        }

        FormatAnalyzer formatAnalyzer = new FormatAnalyzer();

        DynamicMetaNetwork dynamicNetwork = new DynamicMetaNetwork("Survey Monkey");
        // All files feed the single keyframe added below, so repeated respondents and targets
        // merge into one meta-matrix.
        dynamicNetwork.setMetaMatrixEmulation(true);
        dynamicNetwork.addKeyframe(new MetaMatrix("Survey Monkey"));

        for (String filename : filenames) {
            // Once canceled, the remaining files are skipped but a result may still be added
            // below.
            if (!isCanceled()) {
                File file = new File(filename);
                formatAnalyzer.setFile(file);
                if (formatAnalyzer.isXlsPlus()) {
                    parseXlsPlus(file, getSchema(), dynamicNetwork.getMetaMatrix());
                } else {
                    // One non-XLS+ file aborts the whole read before any result is added, even if
                    // earlier files were parsed.
                    throw new Exception("File is not in XLS+ format: " + filename);
                }
            }
        }

        if (!isError()) {
            addResult(dynamicNetwork);
        }
    }

    /**
     * Create nodes and attributes for this data file.
     *
     * @param file the table file.
     * @param responseSchema a schema for parsing the data file.
     * @param metaMatrix the meta-matrix to contribute nodes and attributes.
     */
    private void parseXlsPlus(File file, QuestionResponseSchema responseSchema, MetaMatrix metaMatrix) {

        // The respondent nodeset is shared by every row and file of this read.
        Nodeset respondentNodeset = responseSchema.getRespondentNodesetInfo().getOrCreate(metaMatrix);

        try (ITableReader tableReaderExcel = TableReaderFactory.create(file.getAbsolutePath())) {
            tableReaderExcel.setHasHeaderRow(true);
            String[] headers = tableReaderExcel.getHeadersAndAdvanceToFirstDataRow();
            String[] options = getQuestionChoices(headers);
            // options and responses are indexed like headers, so a column index selects all three
            // at once.
            QuestionResponseSchema.Response[] responses = getQuestionResponces(headers);

            while (tableReaderExcel.advance()) {
                String[] cells = tableReaderExcel.getRow();

                // Create the node that represents the respondent.
                String respondentId = cells[StandardColumn.RESPONDENT_ID.ordinal()];
                // A respondent seen in several rows or files maps to the same node, so links
                // accumulate on it.
                OrgNode respondent = respondentNodeset.getOrCreateNode(respondentId);

                // Create nodes and attributes related to the respondent.
                for (int columnIndex = 0; columnIndex < headers.length; columnIndex++) {

                    // Get the choice and value for this column and the schema's response for it.
                    String option = options[columnIndex];
                    // This assumes every row has at least as many cells as there are headers.
                    String value = cells[columnIndex];
                    QuestionResponseSchema.Response response = responses[columnIndex];
                    // Columns not described by the schema are ignored.
                    if (response == null) {
                        continue;
                    }

                    // Create either an attribute or a network link.
                    if (response.attribute != null) {
                        QuestionResponseSchema.AttributeResponse attributeResponse = response.attribute;
                        respondent.addProperty(
                                attributeResponse.getId(), attributeResponse.getType(), value);
                    } else if (response.network != null) {
                        QuestionResponseSchema.NetworkResponse networkResponse = response.network;
                        // For NODE_ID the cell names the target node; otherwise the column's
                        // choice text names it and the cell gives the weight.
                        String nodeId = response.responseValueType == ResponseValueType.NODE_ID ? value : option;
                        OrgNode target = networkResponse.targetNodesetInfo.getOrCreate(metaMatrix).getOrCreateNode(nodeId);
                        if (target != null) {
                            float linkValue = getLinkValue(response.responseValueType, option, value);
                            // incrementLinkValue adds to any existing link, so the same
                            // respondent, target and network seen twice sum their values.
                            metaMatrix.getOrCreateNetwork(
                                    networkResponse.networkId, respondentNodeset, target.getContainer())
                                    .incrementLinkValue(respondent, target, linkValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failing file aborts the read, so no partly imported result is added.
            throw new RuntimeException("Could not parse file: " + file.getAbsolutePath(), e);
        }
    }

    /**
     * Determine the link value for the ResponseValueType.
     *
     * @param responseValueType ResponseValueType.
     * @param option the option related to the value.
     * @param value the value of the given option.
     * @return the link value.
     */
    private float getLinkValue(ResponseValueType responseValueType, String option, String value) {
        float linkValue = 0.0f;
        switch (responseValueType) {
            case RANKING:
                // Rankings become inverse weights, so rank 1 gives 1.0 and rank 4 gives 0.25.
                linkValue = 1.0f / Edge.parseWeight(value);
                break;
            case LINK_WEIGHTS:
                linkValue = Edge.parseWeight(value);
                break;
            case NODE_ID:
                // A named node is a plain present/absent tie of weight 1.
                linkValue = 1.0f;
                break;
        }
        return linkValue;
    }

    public QuestionResponseSchema.Response[] getQuestionResponces(String[] headers) {
        QuestionResponseSchema.Response[] responses = new QuestionResponseSchema.Response[headers.length];

        for (int i=0; i < headers.length; i++) {
            // A null response marks a column the schema does not use; parseXlsPlus skips it.
            responses[i] = schema.getResponse(new Question(headers[i]));
        }

        return responses;
    }

    public static void main(String[] args) throws XMLStreamException, IOException {


        // Fixed local paths used only by this demonstration entry point.
        final String filename = "d:/survey monkey/all-responses-plus.xlsx";

        Collection<Question> questions = SurveyMonkeyImporter.getQuestions(filename);
        for (Question question : questions) {
            System.out.println(question.getText());
        }

        QuestionResponseSchema questionResponseSchema = new QuestionResponseSchema();
        questionResponseSchema.setRespondentNodesetInfo(new NodesetInfo("Respondent", NodesetType.Agent));
        questionResponseSchema.addNetworkResponse(
                new Question("Which flavor of ice cream is your favorite?"),
                "Flavor", NodesetType.Knowledge, "Favorite Ice Cream");
        questionResponseSchema.addNetworkResponse(
                new Question("Which flavor of ice cream is your least favorite?"),
                "Flavor", NodesetType.Knowledge, "Least Favorite Ice Cream");
        questionResponseSchema.addNetworkResponse(
                new Question("Which of the below flavors of ice cream do you like?"),
                "Flavor", NodesetType.Knowledge, "Like Ice Cream");
        questionResponseSchema.addAttributeResponse(
                new Question("What is your favorite ice cream brand?"),
                "Favorite Brand", IPropertyIdentity.Type.CATEGORY_TEXT);

        SurveyMonkeyImporter surveyMonkeyImporter = new SurveyMonkeyImporter();

        try {
            surveyMonkeyImporter.setSchema(questionResponseSchema);
            surveyMonkeyImporter.read(filename);
            MetaMatrix outputMetaMatrix = surveyMonkeyImporter.getFirstResult().getMetaMatrix();
            File outputFile = new File("d:/survey monkey/parsed-output.xml");
            outputMetaMatrix.writeToFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
