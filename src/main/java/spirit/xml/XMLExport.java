/*
 * Writes a ShellKBase as a pretty-printed BIF document. It has one VARIABLE per variable with its
 * outcome names and position, then one DEFINITION per variable built from that variable's
 * BayesBlock. exportXML owns the file stream and closes it even when building or writing fails.
 */
package spirit.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import spirit.BayesBlock;
import spirit.Variable;
import spirit.shell.ShellKBase;

/**
 * Writes a knowledge base converted to a Bayes net as XMLBIF 0.3. Each TABLE lists the values
 * of the FOR variable outer and the GIVEN configurations inner, as XMLParser reads it with
 * "non sequential".
 */
public class XMLExport {

    public void exportXML(ShellKBase skb, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(createDocument(skb, file.getName()));
            writer.flush();
        } finally {
            out.close();
        }
    }

    private Document createDocument(ShellKBase skb, String name) throws Exception {
        Document doc = DocumentHelper.createDocument();
        doc.addDocType("BIF", null, null);
        Element net = doc.addElement("BIF").addAttribute("VERSION", "0.3").addElement("NETWORK");
        // The network name is the file name up to its first dot, unless the dot comes first:
        // "net.v1.xml" gives "net", ".bif" stays ".bif".
        net.addElement("NAME").setText(name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name);
        for (int i = 0; i < skb.getVarCount(); i++) {
            Variable var = skb.getVar(i);
            Element v = net.addElement("VARIABLE").addAttribute("TYPE", "nature");
            v.addElement("NAME").setText(var.getName());
            for (int j = 0; j < var.getArity(); j++)
                v.addElement("OUTCOME").setText(var.getValueName(j));
            // The int casts truncate the positions toward zero, e.g. 12.7 is written as 12.
            v.addElement("PROPERTY").setText("position = (" + (int) skb.getVarPosX(i) + ", "
                    + (int) skb.getVarPosY(i) + ")");
        }
        for (int i = 0; i < skb.getVarCount(); i++) {
            BayesBlock b = skb.getBayesBlock(i);
            Element d = net.addElement("DEFINITION");
            d.addElement("FOR").setText(skb.getVar(i).getName());
            int[] given = b.getGivenVars();
            for (int j = 0; j < given.length; j++)
                d.addElement("GIVEN").setText(skb.getVar(given[j]).getName());
            String table = "";
            // Number of GIVEN configurations. For example, a block of size 12 for a three-valued
            // variable has 4.
            int configs = b.getSize() / b.getForSize();
            for (int v = 0; v < b.getForSize(); v++)
                for (int g = 0; g < configs; g++)
                    table += (table.length() > 0 ? " " : "") + b.getP(v + g * b.getForSize());
            d.addElement("TABLE").setText(table);
        }
        return doc;
    }
}
