package com.pribevel.wechatrestore.core.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a parsed XML document: its name, attributes, text (CDATA included) and child
 * elements in document order. Paths are child names joined by '/', relative to this element.
 */
public class XElement {

    private final String name;
    /**
     * A LinkedHashMap, so attributes come back in the order they were added.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<XElement> children = new ArrayList<>();
    /**
     * Text accumulates over every appendText call, so text delivered in several chunks ends up
     * whole.
     */
    private final StringBuilder text = new StringBuilder();

    public XElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * The live list, not a copy. A parser builds the tree by adding to it.
     */
    public List<XElement> getChildren() {
        return children;
    }

    /**
     * The element's own text without surrounding whitespace; "" when it has none.
     */
    public String getText() {
        // Trimmed on every call, so whitespace-only text also gives "".
        return text.toString().trim();
    }

    public void appendText(String str) {
        text.append(str);
    }

    public String getOrDefaultAttribute(String name, String def) {
        String value = attributes.get(name);
        return value == null ? def : value;
    }

    /**
     * First element found along the path, or null when there is none.
     */
    public XElement findChildByPath(String path) {
        List<XElement> found = findChildrenByPath(path);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every element found along the path, in document order; empty when there is none.
     */
    public List<XElement> findChildrenByPath(String path) {
        // Starting from this element means an empty path, or one of only slashes, returns a list
        // holding this element itself.
        List<XElement> current = new ArrayList<>();
        current.add(this);
        for (String part : path.split("/")) {
            // Empty segments are skipped, so "a//b/" and "/a/b" match the same elements as "a/b".
            if (part.isEmpty()) {
                continue;
            }
            List<XElement> next = new ArrayList<>();
            for (XElement element : current) {
                // Each step matches direct children only, not deeper descendants.
                for (XElement child : element.children) {
                    if (child.name.equals(part)) {
                        next.add(child);
                    }
                }
            }
            current = next;
        }
        return current;
    }
}
