package spirit.xml;

import java.io.File;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import spirit.BayesBlock;
import spirit.Parser;
import spirit.shell.ShellKBase;

/**
 * The XMLParser class Handles the parsing and creation of Variables and Tables
 * for tokens read back from an XML file. The xml file structure is based on
 * XMLBIF version 0.3.
 */
public class XMLParser extends Parser {

    // Instance variables

    private Document doc;
    private String version, netName;
    private Element netElement;
    private List<String> variables;
    private List<String> rules;
    private boolean non_seq = true;

    // Constructors

    public XMLParser(ShellKBase skb, File fileName, boolean non_seq) throws Exception {
        this.skb = skb;
        this.non_seq = non_seq;
        SAXReader reader = new SAXReader();
        // the DOCTYPE is still read, but no external entities or DTDs are loaded
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = reader.read(fileName);
    }

    // Methods
    /**
     * Reads the document, see if it contains a BIF tag and if the xmlbif version
     * is 0.3
     */
    public void identFile() throws Exception {
        Element root = doc.getRootElement();
        // The DocType must be present, because its element name has to be BIF as well as the root
        // tag.
        if (doc.getDocType() == null)
            throw new Exception("The DocType part is missing in this file.");
        if (root.getName().equals("BIF")
                && doc.getDocType().getElementName().equals("BIF")) {
            if (root.attribute("VERSION") != null) {
                version = root.attributeValue("VERSION");
                // The version must be exactly the string "0.3", so a value such as "0.30" is
                // rejected.
                if (!version.equals("0.3"))
                    throw new Exception(
                            "Only version 0.3 of xmlbif is supported.");
            } else
                throw new Exception(
                        "Not a valid XMLBIF file. Expect \"VERSION\" attribute in the \"BIF\" tag.");
        } else
            throw new Exception("Not a valid XMLBIF file. Expect \"BIF\" tag.");
    }

    /**
     * Parse each element for the variable and rule data.
     */
    public void parse() throws Exception {
        createVariables();
        createRules();
        skb.enumerateVars(0);
        skb.rebuild();
        skb.bayesianInit();
    }

    /**
     * Create new variables based on data in the xml file. The position of each
     * variable is read from a "position = (x, y)" entry in its PROPERTY tags.
     */
    private void createVariables() throws Exception {
        netElement = doc.getRootElement().element("NETWORK");
        netName = netElement.elementText("NAME");
        variables = netElement.elements("VARIABLE");
        Iterator it = variables.iterator();
        while (it.hasNext()) {
            Element variable = (Element) it.next();
            String typeValue = variable.attributeValue("TYPE");
            Vector<String> values = new Vector<String>();
            List<Element> outcomeList = variable.elements("OUTCOME");
            List<Element> propertyList = variable.elements("PROPERTY");
            Element tempValue;
            for (Iterator itV = outcomeList.iterator(); itV.hasNext();) {
                tempValue = (Element) itV.next();
                values.add(tempValue.getText());
            }
            // The TYPE decides the kind of variable: nature (or none) and decision are nominal
            // (1), utility is a number variable (2).
            if (!"utility".equals(typeValue)) {
                String name = variable.elementText("NAME");
                skb.addVar(adjustString(name), 1, values);
            }
            if ("utility".equals(typeValue)) {
                String name = variable.elementText("NAME");
                skb.addVar(adjustString(name), 2, values);
            }

            // The position goes to the variable just added.
            int varIndex = skb.getVarCount() - 1;
            if (propertyList != null) {
                Element ele;
                for (Iterator propIt = propertyList.iterator(); propIt.hasNext();) {
                    ele = (Element) propIt.next();
                    initTokenizer(ele.getText());
                    // A position entry reads "position = (x, y)". The comma is whitespace to the
                    // tokenizer, so x and y come through as two numbers in a row.
                    if (startsWith("position")) {
                        forward();
                        expectChar('=');
                        expectChar('(');
                        double x = (Double) token;
                        forward();
                        double y = (Double) token;
                        forward();
                        skb.setVarPosition(varIndex, x, y);
                    }
                }
            } else {
                // cheat here if there's no property tag, set position to (0,0)
                skb.setVarPosition(varIndex, 0, 0);
                System.out.println("No Property");
            }
        }
    }

    private void createRules() throws Exception {
        rules = netElement.elements("DEFINITION");
        Iterator it = rules.iterator();
        while (it.hasNext()) {
            Element rule = (Element) it.next();
            List list_for = rule.elements("FOR");
            List list_given = rule.elements("GIVEN");
            Element element_table = rule.element("TABLE");
            // l holds the FOR variable indices and r holds the GIVEN indices, found by adjusted
            // name.
            int[] l = new int[list_for.size()];
            int[] r = new int[list_given.size()];
            // leftValueSize is the product of the FOR arities and valueSize is the product of all
            // arities. For example, FOR A with arity 2 and GIVEN B with arity 3 gives 2 and 6.
            int leftValueSize = 1;
            int valueSize = 1;
            Element ele_for, ele_giv;
            for (int i = 0; i < list_for.size(); i++) {
                ele_for = (Element) list_for.get(i);
                l[i] = findVar(adjustString(ele_for.getText()));
                valueSize *= skb.getVar(l[i]).getArity();
                leftValueSize = valueSize;
            }
            for (int i = 0; i < list_given.size(); i++) {
                ele_giv = (Element) list_given.get(i);
                r[i] = findVar(adjustString(ele_giv.getText()));
                valueSize *= skb.getVar(r[i]).getArity();
            }
            BayesBlock b = new BayesBlock(skb, l, r);
            initTokenizer(element_table.getText());
            // In non_seq mode the table is transposed before it is stored. Otherwise the values
            // are stored in file order.
            if (non_seq) {
                double probs[][] = new double[leftValueSize][valueSize
                        / leftValueSize];
                // the table values are first collected row by row into probs
                int i = 0, j = -1, mod = 0, k = 0;
                // Tokens that are not numbers are skipped. Reading stops at ';' or when the text
                // runs out.
                while (token != null && !nextIs(';')) {
                    if (token instanceof Double) {
                        double p = ((Double) token).doubleValue();
                        if (list_given.size() != 0) {
                            // Each row holds valueSize / leftValueSize values. With 2 and 6,
                            // values 0-2 fill row 0 and values 3-5 fill row 1. A seventh value
                            // would index past the last row.
                            mod = i % (valueSize / leftValueSize);
                            if (mod == 0) {
                                j++;
                            }
                            probs[j][mod] = p;
                        } else {
                            // With no GIVEN variables, the values go straight into the block in
                            // file order and the re-arrange loop below is skipped.
                            b.setP(i, p);
                        }

                        i++;
                    }
                    forward();
                }
                // re-arrange the arrays to set probabilities for the rules,
                // reading probs column by column.
                for (j = 0, k = 0; j < valueSize / leftValueSize
                        && list_given.size() != 0; j++) {
                    for (i = 0; i < leftValueSize; i++) {
                        b.setP(k, probs[i][j]);
                        k++;
                    }
                }
            } else {
                int i = 0;
                while (token != null && !nextIs(';')) {
                    if (token instanceof Double) {
                        double p = ((Double) token).doubleValue();
                        b.setP(i, p);
                        i++;
                    }
                    forward();
                }
            }
            skb.addBayesianRules(b, false, null);
        }
    }

    private void initTokenizer(String text) throws Exception {
        Reader reader = new StringReader(text);
        tokenizer = new StreamTokenizer(reader);
        // The underscore counts as part of a word, so names such as a_b stay one token.
        tokenizer.wordChars('_', '_');
        tokenizer.eolIsSignificant(true);
        tokenizer.parseNumbers();
        tokenizer.slashSlashComments(true);
        tokenizer.slashStarComments(true);
        // Commas act as separators only, so comma- and space-separated lists both give a plain run
        // of numbers.
        tokenizer.whitespaceChars(',', ',');
        forward();
        forward();
    }
}
