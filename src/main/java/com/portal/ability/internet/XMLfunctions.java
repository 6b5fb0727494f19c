package com.portal.ability.internet;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Helpers for the XML replies of the web services.
 */
public class XMLfunctions {

    /**
     * Parses the reply. A reply that is null or not XML gives an empty document, so
     * getElementsByTagName finds nothing in it.
     */
    public static Document XMLfromString(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            try {
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xml));
                doc = db.parse(is);
            } catch (Exception e) {
                Log.e("XMLfunctions", "XML parse error: " + e.getMessage());
                doc = db.newDocument();
            }
        } catch (Exception e) {
            Log.e("XMLfunctions", "XML parser error: " + e.getMessage());
        }
        return doc;
    }

    /**
     * Text of the first element named str under item, or "" when there is none.
     */
    public static String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return getElementValue(n.item(0));
    }

    /**
     * Text content of the node, or "" for a null node.
     */
    private static String getElementValue(Node elem) {
        if (elem != null) {
            StringBuilder value = new StringBuilder();
            for (Node kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
                if (kid.getNodeType() == Node.TEXT_NODE || kid.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value.append(kid.getNodeValue());
                }
            }
            return value.toString();
        }
        return "";
    }

    /**
     * The "count" attribute of the root element, or -1 when it is absent.
     */
    public static int numResults(Document doc) {
        int res = -1;
        try {
            Node results = doc.getDocumentElement();
            res = Integer.valueOf(results.getAttributes().getNamedItem("count").getNodeValue());
        } catch (Exception e) {
            res = -1;
        }
        return res;
    }
}
