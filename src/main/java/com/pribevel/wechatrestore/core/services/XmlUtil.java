package com.pribevel.wechatrestore.core.services;

import android.util.Xml;

import com.pribevel.wechatrestore.core.xml.XElement;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the XML of message contents. readXml2Map flattens it into XPath-like keys from the root:
 * "//msg/appmsg/title" for an element's text and "//msg/emoji/@cdnurl" for an attribute; where a
 * path repeats, the first element in document order wins.
 */
public class XmlUtil {

    public static Map<String, String> readXml2Map(String xml) throws Exception {
        Map<String, String> map = new HashMap<>();
        XElement root = readXml2XElement(xml);
        // The root's path becomes "/" + "/" + name, so a root named msg yields keys under "//msg".
        putElement(map, "/", root);
        return map;
    }

    /**
     * Parses the whole string and returns its root element; malformed XML throws.
     */
    public static XElement readXml2XElement(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // Whitespace before an XML declaration is a parse error, so it is trimmed off. A null xml
        // throws here.
        parser.setInput(new StringReader(xml.trim()));
        Deque<XElement> stack = new ArrayDeque<>();
        XElement root = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                XElement element = new XElement(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (stack.isEmpty()) {
                    root = element;
                } else {
                    stack.peek().getChildren().add(element);
                }
                // The stack holds the open elements; its top is the element that receives text and
                // children.
                stack.push(element);
            } else if (event == XmlPullParser.END_TAG) {
                stack.pop();
            } else if (event == XmlPullParser.TEXT && !stack.isEmpty()) {
                stack.peek().appendText(parser.getText());
            }
            event = parser.next();
        }
        // Input that holds no element ends here instead of returning null.
        if (root == null) {
            throw new IllegalArgumentException("no xml element");
        }
        return root;
    }

    private static void putElement(Map<String, String> map, String parentPath, XElement element) {
        String path = parentPath + "/" + element.getName();
        // Only the first element on a path records its text and attributes, but every element's
        // children are still walked. So a later <item> can fill //list/item/x when the first
        // <item> has no x.
        if (!map.containsKey(path)) {
            map.put(path, element.getText());
            for (Map.Entry<String, String> attr : element.getAttributes().entrySet()) {
                map.put(path + "/@" + attr.getKey(), attr.getValue());
            }
        }
        for (XElement child : element.getChildren()) {
            putElement(map, path, child);
        }
    }
}
