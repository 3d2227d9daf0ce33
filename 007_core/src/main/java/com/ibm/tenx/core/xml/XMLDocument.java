package com.ibm.tenx.core.xml;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.json.JSONObject;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** 
 * Reader and writer of XML documents.
 */
public class XMLDocument implements HasNamedValues {

    private Element _root;
    private Object _comment;
    private String _declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    public XMLDocument() {
        // A new empty document has a single element named "root" with no parent.
        this(new Element(null, "root"));
    }
    
    public XMLDocument(Element root) {
        _root = root;
    }

    /**
     * Construct from an XML string.  The root element is instantiated, and
     * from there the entire document loaded!  Before returning an instance
     * of this XMLDocument structure, any associated file handles are closed.
     *
     * @param xml String containing the XML document
     */
    public XMLDocument(String xml) throws InvalidXMLException {
        this(xml, false);
    }

    /**
     * Construct from an XML string, with or without validating it.
     *
     * @param xml String containing the XML document
     * @param validate true to validate the document
     */
    public XMLDocument(String xml, boolean validate) throws InvalidXMLException {
        try {
            // The message repeats the whole input string, so a large document produces a long
            // exception message.
            init(new ByteArrayInputStream(StringUtil.getBytes(xml)), validate);
        } catch (InvalidXMLException e) {
            // Only InvalidXMLException is caught and rewrapped. A null xml string fails before
            // parsing, with whatever getBytes does on null.
            throw new InvalidXMLException(
                "Unable to process XML: " + xml,
                e);
        }
    }

    public XMLDocument(File f) throws InvalidXMLException {
        this(new DiskFile(f));
    }

    public XMLDocument(IFile f) throws InvalidXMLException {
        try {
            init(f.getInputStream());
        } catch (BaseException e) {
            throw new InvalidXMLException(e);
        }
    }

    public void setComment(Object comment) {
        _comment = comment;
    }


    /*
     *  Constructor
     */

    /**
     * Construct from an input stream.  The root element is instantiated, and
     * from there the entire document loaded!  Before returning an instance
     * of this XMLDocument structure, the stream handle is closed.
     *
     * @param is InputStream containing the XML document
     */
    public XMLDocument(InputStream is) throws InvalidXMLException {
        init(is);
    }

    private void init(InputStream is) throws InvalidXMLException {
        init(is, false);
    }

    private void init(InputStream is, boolean validate) throws InvalidXMLException {
        // The stream is buffered unless it already is, and the buffered stream is closed later on.
        // Closing it also closes the stream that was passed in.
        if (!(is instanceof BufferedInputStream)) {
            is = new BufferedInputStream(is);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        if (!validate) {
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            try {
                // With validation and DTD loading switched off, a DOCTYPE that points at an
                // external DTD is not fetched, so parsing does not depend on that file being
                // reachable.
                factory.setFeature("http://xml.org/sax/features/namespaces", false);
                factory.setFeature("http://xml.org/sax/features/validation", false);
                // These features are specific to the Apache parser. A factory from another
                // implementation throws ParserConfigurationException here, and that surfaces as an
                // unchecked BaseRuntimeException rather than InvalidXMLException.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                throw new BaseRuntimeException(e);
            }
        }

        DocumentBuilder builder = null;
        Document doc;
        try {
            builder = factory.newDocumentBuilder();
            doc = null;
        } catch (ParserConfigurationException e) {
            throw new InvalidXMLException(e);
        }
        try {
            doc = builder.parse(is);
        } catch (SAXException e) {
            throw new InvalidXMLException(e);
        } catch (IOException e) {
            throw new InvalidXMLException(e);
        }
        if (doc == null) {
            throw new InvalidXMLException(CoreMessages.DOC_IS_NULL);
        }
        NodeList children = doc.getChildNodes();
        if (children == null) {
            throw new InvalidXMLException(CoreMessages.CHILD_NODES_IS_NULL);
        }

        Node rootNode = null;

        // Scan for only a single element type node under document's child
        // nodes
        int numChildren = children.getLength();
        for (int i = 0; i < numChildren; i++) {
            Node node = children.item(i);
            // Comments and the DOCTYPE may sit beside the root element. Any other top-level node,
            // including a processing instruction, counts as a root candidate, so a second one
            // fails the document.
            if (node.getNodeType() != Node.COMMENT_NODE
                && node.getNodeType() != Node.DOCUMENT_TYPE_NODE) {
                if (rootNode != null) {
                    throw new InvalidXMLException(
                        CoreMessages.FOUND_MORE_THAN_ONE_ROOT_NODE_FOR_THIS_DOCUMENT);
                } else {
                    rootNode = node;
                }
            }
        }
        if (rootNode == null) {
            throw new InvalidXMLException(
                CoreMessages.UNABLE_TO_FIND_THE_ROOT_NODE_OF_THIS_DOCUMENT);
        }

        // Load the DOM into our XML hierarchy
        _root = new Element(null, rootNode);

        // Force close of the input stream
        StreamUtil.close(is);
    }

    /*
     *  Public Methods
     */

    /**
     * Retrieve the root element for this XML document
     */
    public Element getRoot() {
        return _root;
    }

    /**
     * Write to a given file.
     */
    public void write(File f) throws BaseException {
        write(new DiskFile(f));
    }

    /**
     * Write to a given file.
     */
    public void write(IFile f) throws BaseException {
        // The whole document is serialized to a String in memory before it is written.
        FileUtil.write(f, toXML(), true);
    }

    /**
     * Recursively navigate through the XML document starting at the root
     * element.
     *
     * @param path      Name of the hierarchical element to retrieve
     * @param separator Character used to separate elements
     */
    public Element getElement(String path, char separator) {
        return getElement(path, separator, false);
    }
    
    /**
     * Recursively navigate through the XML document starting at the root
     * element.  Creates elements for the path if they don't exist.
     *
     * @param path      Name of the hierarchical element to retrieve
     * @param separator Character used to separate elements
     */
    public Element getOrCreateTargetPath(String path, char separator) {
        return getElement(path, separator, true);
    }
    
	private Element getElement(String path, char separator, boolean createIfNotFound) {
        // Make sure to skip the first element/character
        String firstElement = path;
        int index = path.indexOf(separator);
        if (index != -1)
            firstElement = path.substring(0, index);

        // The first path segment must name the root. For example, with separator '/', "root/a/b"
        // checks "root" and then looks up "a/b" under the root. A path of just "root" returns the
        // root itself.
        if (!getRoot().getName().equals(firstElement)) {
            // This check runs even when createIfNotFound is true, so a path cannot rename or
            // replace the root.
            throw new BaseRuntimeException(
                "Expecting first element in path to be named '" + getRoot().getName()
                + "', found '" + firstElement + "', instead!");
        }
        if (index == -1)
            return getRoot();
        // Take the element which starts after the separator
        path = path.substring(index + 1);

        return getRoot().getElement(path, separator, createIfNotFound);
    }

    /**
     * Create a detached CDATA section.
     *
     * @param data Input data string to convert into CDATA section string
     * @return Element representing just the CDATA section
     */
    public Element createCDATASection(String data) throws InvalidXMLException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new InvalidXMLException(e);
        }
        // The CDATA node belongs to a throwaway Document and is never attached to this document's
        // tree. The caller decides where the returned Element goes.
        Document doc = builder.newDocument();
        Node cdata = doc.createCDATASection(data);
        Element element = new Element(null, cdata);
        return element;
    }

    public JSONObject toJSON() {
        return getRoot().toJSON();
    }
    
    /**
     * Generate essentially a String that contains the entire document as a
     * hierarchy of XML elements and character data.
     * 
     * @return The content of the XML document as a String
     */
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        // A null declaration drops the XML declaration line entirely. The default declares UTF-8.
        if (_declaration != null) {
	        xml.append(_declaration);
	        xml.append("\n");
        }
        // The comment goes right after the declaration and before the root. If its text contains
        // "--" or "-->", the comment is not well-formed XML.
        if (_comment != null) {
            xml.append("<!--\n");
            xml.append(StringUtil.toString(_comment, false, false, true));    
            xml.append("\n-->\n");
        }
        xml.append(getRoot().toXML(0));
        return xml.toString();
    }

    public void setDeclaration(String declaration) {
        _declaration = declaration;
    }
    
    public void setShouldSortAttributes(boolean sortAttributes) {
        Element root = getRoot();
        root.setShouldSortAttributes(sortAttributes);
        // Only the root and its direct children are updated here. Deeper descendants keep their
        // setting unless Element passes it down itself.
        for (Element c : root.getChildren()) {
            c.setShouldSortAttributes(sortAttributes);
        }
    }
    
    public void enrich(XMLDocument other, List<String> containerElementNames, Map<String, String> keyAttributeNamesByElementName) {
        // This merges the other document's root into this root. The other document is only read
        // here.
        _root.enrich(other.getRoot(), containerElementNames, keyAttributeNamesByElementName);
    }
    
    public void setSource(String source) {
    	_root.setSource(source);
    }
    
	@Override
	public Object getValue(String name) {
		return getRoot().getValue(name);
	}
	
	@Override
	public Set<String> nameSet() {
		return getRoot().nameSet();
	}

	@Override
	public String toString() {
		return getRoot().toString();
	}
	
}
