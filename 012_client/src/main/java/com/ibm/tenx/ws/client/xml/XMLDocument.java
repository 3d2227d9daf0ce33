package com.ibm.tenx.ws.client.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An XML document read from a service response.
 */
public class XMLDocument {
    /**
     * The root element of the document
     */
    private Element _root;

    /**
     * Parses an XML string. External DTDs and entities are not loaded.
     *
     * @param xml the XML text
     * @throws InvalidXMLException if the text is not well-formed XML with a single root element
     */
    public XMLDocument(String xml) throws InvalidXMLException {
        // Rejecting null here keeps getBytes below from throwing NullPointerException. An empty
        // string goes on to the parser and fails there as a SAXException.
        if (xml == null) {
            throw new InvalidXMLException("No XML to parse!");
        }
        Document doc;
        try {
            // The factory is built on every call, so these settings apply to each parse. If the
            // parser does not recognise one of the features, setFeature throws
            // ParserConfigurationException, which ends up as InvalidXMLException.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (ParserConfigurationException e) {
            // Each message carries the whole XML text, so a large response makes a large message.
            throw new InvalidXMLException("Unable to process XML: " + xml, e);
        } catch (SAXException e) {
            throw new InvalidXMLException("Unable to process XML: " + xml, e);
        } catch (IOException e) {
            throw new InvalidXMLException("Unable to process XML: " + xml, e);
        }

        // Comments and the DOCTYPE may sit beside the single root element
        Node rootNode = null;
        // Only the document's direct children are scanned. Any top-level node other than a comment
        // or DOCTYPE counts as a root, so a processing instruction beside the element is rejected
        // as a second root.
        NodeList children = doc.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.COMMENT_NODE && node.getNodeType() != Node.DOCUMENT_TYPE_NODE) {
                if (rootNode != null) {
                    throw new InvalidXMLException("Found more than one root node for this document!");
                }
                rootNode = node;
            }
        }
        if (rootNode == null) {
            throw new InvalidXMLException("Unable to find the root node of this document!");
        }
        // The constructor either sets _root or throws, so getRoot, getValue and toString never see
        // a null root.
        _root = new Element(null, rootNode);
    }

    /**
     * @return the root element of this document
     */
    public Element getRoot() {
        return _root;
    }

    /**
     * Returns the value of an attribute of the root element; a dotted name ("a.b") reads attribute
     * b of the root's child a.
     *
     * @param name the attribute name
     * @return the value, or null if there is none
     */
    public Object getValue(String name) {
        return _root.getValue(name);
    }

    @Override
    public String toString() {
        return _root.toString();
    }
}
