/*
 * Stand-in for the XmlToJson library, which no registry serves: turns XML into a JSONObject. An
 * element with child elements becomes an object, a repeated child an array, any other element its
 * text. Attributes are left out. XML that does not parse gives a null JSONObject.
 */
package fr.arnaudguyon.xmltojsonlib;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    private static Object convert(Element element) throws JSONException {
        JSONObject object = new JSONObject();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                String name = node.getNodeName();
                Object value = convert((Element) node);
                Object earlier = object.opt(name);
                if (earlier == null) {
                    object.put(name, value);
                } else if (earlier instanceof JSONArray) {
                    ((JSONArray) earlier).put(value);
                } else {
                    object.put(name, new JSONArray().put(earlier).put(value));
                }
            }
        }
        return object.length() > 0 ? object : element.getTextContent();
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
                return new XmlToJson(new JSONObject().put(root.getNodeName(), convert(root)));
            } catch (Exception e) {
                return new XmlToJson(null);
            }
        }
    }
}
