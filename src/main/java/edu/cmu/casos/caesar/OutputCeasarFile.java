/*
 * Exports an agent organization as two files: an XML project document (.cae) built with DOM, and a
 * layout sidecar (.1.af) built by string concatenation. output fills the project's matrices from
 * the agents whose mode is 0, records the sidecar's name, writes the sidecar through
 * writeAsSLTFileStupidWay, then serializes the DOM through outputScript. Agents of mode 1 and 2
 * appear only in the layout file, drawn by getInNodeSLTTagStupidWay and getOutNodeSLTTagStupidWay,
 * while getMatrix builds the square matrices. Matrix rows, matrix columns and layout node indexes
 * all follow the order of allAgents.
 */
package edu.cmu.casos.caesar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OutputCeasarFile {

    // node modes: 0 = normal agent, 1 = in node, 2 = out node

    public static void output(List<AssignedAgentNode> allAgents, List<DecisionMakerLink> communicateInformationDMLinks, String fileName)
            throws Exception {
        // The declared Exception can come from builder setup here; both file writes further down
        // print their I/O errors instead of throwing them.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document doc = builder.newDocument();

        Element root = doc.createElement("CaesarProject");
        doc.appendChild(root);

        root.setAttribute("UI", "0");

        // OM is the list size less two, which equals the count of mode-0 agents when allAgents
        // holds exactly one in node and one out node; with 7 entries OM is "5".
        root.setAttribute("OM", (allAgents.size() - 2) + "");
        root.setAttribute("CC", "False");

        Element element = doc.createElement("Matrices");
        root.appendChild(element);

        // Matrix e is a single row with one column per mode-0 agent, YES when that agent has
        // contact from outside; matrix s below is built the same way from hasContactToOutside.
        Element e = doc.createElement("e");
        element.appendChild(e);

        Element row = doc.createElement("row");
        e.appendChild(row);

        for (AssignedAgentNode aan : allAgents) {
            if (aan.mode != 0) {
                continue;
            }
            Element column = doc.createElement("column");

            if (aan.hasContactFromOutside) {
                column.setTextContent("YES");
            } else {
                column.setTextContent("NO");
            }
            row.appendChild(column);
        }

        Element s = doc.createElement("s");
        element.appendChild(s);

        row = doc.createElement("row");
        s.appendChild(row);

        for (AssignedAgentNode aan : allAgents) {
            if (aan.mode != 0) {
                continue;
            }
            Element column = doc.createElement("column");

            if (aan.hasContactToOutside) {
                column.setTextContent("YES");
            } else {
                column.setTextContent("NO");
            }
            row.appendChild(column);
        }

        // Each of these four is n by n for n mode-0 agents, in the same agent order as the columns
        // of e and s.
        element.appendChild(getMatrix(allAgents, doc, "F")); //F = neighbors       -- y indicate rows, x indicate columns
        element.appendChild(getMatrix(allAgents, doc, "H")); //H = resultSharing   -- y indicate rows, x indicate columns
        element.appendChild(getMatrix(allAgents, doc, "C")); //C = upperHierarchy  -- y indicate rows, x indicate columns
        element.appendChild(getMatrix(allAgents, doc, "G")); //all are no          -- y indicate rows, x indicate columns

        Element CulturalConstraints = doc.createElement("CulturalConstraints");
        root.appendChild(CulturalConstraints);

        Element ResultsTreeState = doc.createElement("ResultsTreeState");
        ResultsTreeState.setAttribute("State", "1");
        root.appendChild(ResultsTreeState);

        Element AddFlowFiles = doc.createElement("AddFlowFiles");
        root.appendChild(AddFlowFiles);

        Element AddFlowFile = doc.createElement("AddFlowFile");
        AddFlowFile.setAttribute("Type", "DesignView");
        AddFlowFile.setAttribute("Name", "DesignView");
        // The attribute holds only the suffix "1.af", while the sidecar itself is written under
        // fileName + ".1.af".
        AddFlowFile.setAttribute("File", "1" + "." + "af");
        AddFlowFiles.appendChild(AddFlowFile);

        // The sidecar is written before the project file; a failure while writing it is only
        // printed, so the .cae is still produced.
        writeAsSLTFileStupidWay(allAgents, communicateInformationDMLinks, fileName + "." + "1" + "." + "af");

        outputScript(doc, fileName + "." + "cae");
    }

    /**
     * Builds the whole layout document as one string: a header, a Node for each agent at its list
     * index, then a Link for each accepted link, and writes it through a FileWriter using the
     * platform default encoding. Write errors are printed, not thrown.
     */
    public static void writeAsSLTFileStupidWay(List<AssignedAgentNode> allAgents, List<DecisionMakerLink> dmlinks, String fileName) {
        String xml = "";

        // A normal agent box is 64 by 36, and each grid cell is one and a half boxes, so the cell
        // pitch is 96 horizontally and 54 vertically.
        int width = 64;
        int height = 36;

        //header
        xml += "<AddFlow Nodes=\"" + allAgents.size() + "\" Links=\"" + dmlinks.size() + "\">";
        xml += ("<Version>2.0.0.6</Version>");
        xml += ("<DefaultLink>");
        xml += "<Jump>Arc</Jump>";
        xml += "<Line Style = \"Bezier\" OrthogonalDynamic = \"False\" RoundedCorner = \"False\" DoubleLine = \"False\"/>";
        xml += "<OrientedText>True</OrientedText>";
        xml += "<AdjustOrg>True</AdjustOrg>";
        xml += "<AdjustDst>True</AdjustDst>";
        xml += ("</DefaultLink>");

        // nodes are laid out on a grid of roughly sqrt(n) columns
        int size = (int) Math.sqrt(allAgents.size());
        // x counts columns from 1 and wraps when it reaches size, so each grid row holds size - 1
        // nodes. For 10 agents size is 3, and the agents sit at cells (1,1), (2,1), (1,2), (2,2)
        // and so on.
        int x = 1;
        int y = 1;

        for (int i = 0; i < allAgents.size(); i++) {
            if (x == size) {
                y++;
                x = 1;
            }

            if (allAgents.get(i).mode == 0) {
                // Position is the column or row number times the pitch, so x = 2 and y = 3 give
                // Left 192 and Top 162. Mode-0 agents draw themselves at 64 by 36, in and out
                // nodes are fixed at 40 by 40, and an agent of any other mode gets no Node,
                // although x still advances.
                xml += (allAgents.get(i).getSLTTagStupidWay(i, x * (width * 1 + width / 2), y * (height * 1 + height / 2), width, height));
            } else if (allAgents.get(i).mode == 1) {
                xml += (getInNodeSLTTagStupidWay(i, x * (width * 1 + width / 2), y * (height * 1 + height / 2), 40, 40));
            } else if (allAgents.get(i).mode == 2) {
                xml += (getOutNodeSLTTagStupidWay(i, x * (width * 1 + width / 2), y * (height * 1 + height / 2), 40, 40));
            }

            x++;
        }

        // Each Link is numbered after the nodes, at allAgents.size() plus its position in dmlinks,
        // so skipped links leave gaps in the numbering; Org and Dst are the Node indexes written
        // above.
        for (DecisionMakerLink dml : dmlinks) {
            // A link is classed by its endpoints in this order: a mode-1 source makes an inLink,
            // otherwise a mode-2 target makes an outLink, and anything else is a dmLink. Because
            // of that order, a link from an in node straight to an out node becomes an inLink.
            if (dml.src.mode == 1) {
                // skip links whose source is not part of the agent list
                if (allAgents.indexOf(dml.src) == -1) {
                    continue;
                }
                xml += "<Link Index=\"" + (allAgents.size() + dmlinks.indexOf(dml)) + "\" Org=\"" + allAgents.indexOf(dml.src) + "\" Dst=\"" + allAgents.indexOf(dml.tar) + "\">";

                xml += "<AdjustOrg>False</AdjustOrg>";
                xml += "<AdjustDst>False</AdjustDst>";
                xml += "<Line Style = \"Polyline\" OrthogonalDynamic = \"False\" RoundedCorner = \"False\" DoubleLine = \"False\"/>";
                xml += "<ArrowDst Head = \"Arrow\" Size = \"Small\" Angle = \"deg30\" Filled = \"False\"/>";

                xml += "<BackMode>Opaque</BackMode>";
                xml += "<Type>inLink</Type>";
                xml += "<fOrgDstType/><fVariabilityType>FIXED</fVariabilityType><gOrgDstType/><gVariabilityType/><hOrgDstType/><hVariabilityType/><cOrgDstType/><cVariabilityType/>";
            } else if (dml.tar.mode == 2) {
                if (allAgents.indexOf(dml.src) == -1) {
                    continue;
                }
                xml += "<Link Index=\"" + (allAgents.size() + dmlinks.indexOf(dml)) + "\" Org=\"" + allAgents.indexOf(dml.src) + "\" Dst=\"" + allAgents.indexOf(dml.tar) + "\">";

                xml += "<AdjustOrg>False</AdjustOrg>";
                xml += "<AdjustDst>False</AdjustDst>";
                xml += "<Line Style = \"Polyline\" OrthogonalDynamic = \"False\" RoundedCorner = \"False\" DoubleLine = \"False\"/>";
                xml += "<ArrowDst Head = \"Arrow\" Size = \"Small\" Angle = \"deg30\" Filled = \"False\"/>";

                xml += "<BackMode>Opaque</BackMode>";
                xml += "<Type>outLink</Type>";
                xml += "<fOrgDstType/><fVariabilityType>FIXED</fVariabilityType><gOrgDstType/><gVariabilityType/><hOrgDstType/><hVariabilityType/><cOrgDstType/><cVariabilityType/>";
            } else {
                // A dmLink is written only when both of its ends are in allAgents.
                if (allAgents.indexOf(dml.src) == -1 || allAgents.indexOf(dml.tar) == -1) {
                    continue;
                }

                xml += "<Link Index=\"" + (allAgents.size() + dmlinks.indexOf(dml)) + "\" Org=\"" + allAgents.indexOf(dml.src) + "\" Dst=\"" + allAgents.indexOf(dml.tar) + "\">";

                xml += "<AdjustOrg>False</AdjustOrg>";
                xml += "<AdjustDst>False</AdjustDst>";
                xml += "<Line Style = \"Polyline\" OrthogonalDynamic = \"False\" RoundedCorner = \"False\" DoubleLine = \"False\"/>";
                xml += "<ArrowDst Head = \"Arrow\" Size = \"Small\" Angle = \"deg30\" Filled = \"False\"/>";

                xml += "<BackMode>Opaque</BackMode>";
                xml += "<Type>dmLink</Type>";

                // linkTypes slots 0, 1 and 2 fill the f, h and c fields in turn, and a false slot
                // writes empty elements; the g fields are the same for every dmLink.
                if (dml.linkTypes[0]) {
                    xml += "<fOrgDstType>SAIF</fOrgDstType>";
                    xml += "<fVariabilityType>FIXED</fVariabilityType>";
                } else {
                    xml += "<fOrgDstType></fOrgDstType>";
                    xml += "<fVariabilityType></fVariabilityType>";
                }

                xml += "<gOrgDstType>UNKNOWN</gOrgDstType>";
                xml += "<gVariabilityType>FIXED</gVariabilityType>";

                if (dml.linkTypes[1]) {
                    xml += "<hOrgDstType>RSIF</hOrgDstType>";
                    xml += "<hVariabilityType>FIXED</hVariabilityType>";
                } else {
                    xml += "<hOrgDstType></hOrgDstType>";
                    xml += "<hVariabilityType></hVariabilityType>";
                }

                if (dml.linkTypes[2]) {
                    xml += "<cOrgDstType>RSCI</cOrgDstType>";
                    xml += "<cVariabilityType>FIXED</cVariabilityType>";
                } else {
                    xml += "<cOrgDstType></cOrgDstType>";
                    xml += "<cVariabilityType></cVariabilityType>";
                }
            }
            xml += "</Link>";
        }

        //footer
        xml += ("</AddFlow>");

        PrintWriter out;
        try {
            // FileWriter replaces any existing file, and the document goes out as a single line
            // followed by a line separator.
            out = new PrintWriter(new FileWriter(new File(fileName)));

            out.println(xml);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * In and out nodes are both octagons with ID 0 and differ only in Text and Type; the caller
     * passes the agent's list position as index and its grid cell as left and upper.
     */
    public static String getInNodeSLTTagStupidWay(int index, int left, int upper, int width, int height) {
        String xml = "";

        xml += "<Node Index=\"" + index + "\" Left=\"" + left + "\" Top=\"" + upper + "\" Width=\"" + width + "\" Height=\"" + height + "\">";

        xml += ("<Shadow Style = \"RightBottom\" Color=\"-8355712\" Width=\"4\" Height=\"4\"/>");

        xml += ("<Shape Style = \"Octogon\" Orientation=\"so_0\"/>");

        xml += ("<Alignment>CenterBOTTOM</Alignment>");

        xml += ("<Text>IN</Text>");

        xml += ("<ID>0</ID>");
        xml += ("<Type>inNode</Type>");

        xml += "</Node>";

        return xml;
    }

    /**
     * Counterpart of getInNodeSLTTagStupidWay that writes Text Out and Type outNode.
     */
    public static String getOutNodeSLTTagStupidWay(int index, int left, int upper, int width, int height) {
        String xml = "";

        xml += "<Node Index=\"" + index + "\" Left=\"" + left + "\" Top=\"" + upper + "\" Width=\"" + width + "\" Height=\"" + height + "\">";

        xml += ("<Shadow Style = \"RightBottom\" Color=\"-8355712\" Width=\"4\" Height=\"4\"/>");

        xml += ("<Shape Style = \"Octogon\" Orientation=\"so_0\"/>");

        xml += ("<Alignment>CenterBOTTOM</Alignment>");

        xml += ("<Text>Out</Text>");

        xml += ("<ID>0</ID>");
        xml += ("<Type>outNode</Type>");

        xml += "</Node>";

        return xml;
    }

    /**
     * Rows and columns both walk allAgents and skip non-zero modes, so the matrix is square, and
     * cell (row r, column c) tells whether agent c is in agent r's list for this name. F reads
     * neighbors and marks hits VARIABLE, while H and C read resultSharing and upperHierarchy and
     * mark YES. Any other name leaves the list null, which makes every cell NO.
     */
    public static Element getMatrix(List<AssignedAgentNode> allAgents, Document doc, String name) {
        Element e = doc.createElement(name);

        for (AssignedAgentNode aan : allAgents) {
            if (aan.mode != 0) {
                continue;
            }

            List<AssignedAgentNode> nodes = null;

            if (name.equals("F")) {
                nodes = aan.neighbors;
            }
            if (name.equals("H")) {
                nodes = aan.resultSharing;
            }
            if (name.equals("C")) {
                nodes = aan.upperHierarchy;
            }

            Element row = doc.createElement("row");
            e.appendChild(row);

            for (AssignedAgentNode aan2 : allAgents) {
                if (aan2.mode != 0) {
                    continue;
                }

                Element column = doc.createElement("column");

                if (nodes == null) {
                    column.setTextContent("NO");
                    row.appendChild(column);
                    continue;
                }

                // contains compares by equals, so a listed agent that is not also a mode-0 entry
                // of allAgents never gets a column.
                if (nodes.contains(aan2)) {
                    if (name.equals("F")) {
                        column.setTextContent("VARIABLE");
                    } else {
                        column.setTextContent("YES");
                    }
                } else {
                    column.setTextContent("NO");
                }

                row.appendChild(column);
            }
        }

        return e;
    }

    /**
     * Writes UTF-8 XML indented by 2 spaces. The indent-amount key is Xalan-specific. Errors are
     * printed, not thrown. The stream is closed once the transform ends.
     */
    public static void outputScript(Document doc, String path) {
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            // try-with-resources closes the writer even when transform throws; the exception then
            // reaches the outer catch and is printed.
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path), "utf-8")) {
                StreamResult result = new StreamResult(writer);
                transformer.transform(source, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
