/*
 * Offers three steps for the caller to chain: getXmlFromUrl reads the whole response as UTF-8
 * text, getDomElement parses that text into a DOM, and getValue pulls one element's text. Each
 * step catches its own errors, so the caller must check for null between steps.
 */
package com.gb.Themes;

import com.lanvedor.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches and reads the themes list: the XML text of a URL, its DOM, and the text of a child
 * element. Failures are logged and give null (text) or an empty string (value).
 */
public class XMLParser {
    public String getXmlFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } finally {
                // Disconnect runs even when reading fails, so the connection is released either
                // way.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("themes/xml " + url, e);
            return null;
        }
    }

    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e("themes/xml-parse", e);
            return null;
        }
    }

    public String getValue(Element element, String tag) {
        // getElementsByTagName searches all descendants, so a matching tag at any depth counts,
        // and the first one in document order is used.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return "";
        Node child = nodes.item(0).getFirstChild();
        // Only the first child's value is read: <name>Dark</name> gives Dark, an empty element
        // gives "", and an element child gives null from getNodeValue.
        return child == null ? "" : child.getNodeValue();
    }
}
