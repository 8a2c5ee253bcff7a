package ldom;

import hal.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import parse.ParseNode;

/**
 * The Logical Document Object Model contains a single document, which holds the nodes and perhaps errors
 * produced by parsers. Typically an ldom reader constructs a document as its first step. The document
 * then receives text and elements through the addElement, addText and reportError methods. 
 * This class offers an API for querying documents. 
*/
public class Document extends Node {
    /**
     * The one-argument constructor maps a null origin to JSON, so XML is only the default of the
     * no-argument constructor.
     */
    private Origin origin = Origin.XML;
    private Node root = null;
    /**
     * Keys are qNames; each set is ordered by document position, so a lookup returns elements in
     * document order.
     */
    private Map<String, NavigableSet<Element>> elementsByName = new HashMap<String, NavigableSet<Element>>();
    private Logger logger = null;

   /**
    * Documents start out empty. The origin will be XML.
    */
    public Document () {
        // The document has no parent and sits at position -1, before every node a reader numbers
        // from 0.
        super(null, -1d);
    }

   /**
    * Documents start out empty.
    * @param origin indicates whether this document came from XML or JSON, etc.
    */
    public Document (Origin origin) {
        this();
        // A null origin becomes JSON here, not the XML default that the no-argument constructor
        // keeps.
        if (origin == null) this.origin = Origin.JSON;
        else this.origin = origin;
    }

    @Override
    public Origin getOrigin () {
        return origin;
    }
    
    @Override // Gathers the text nodes, in order, into a string 
    public String depthFirstScan () {
        if (root != null) return root.depthFirstScan();
        return "";
    }

    @Override
    public NavigableSet<Node> getElementsByName (String name, String matchType) {
        switch (matchType) {
            case "name", "literal" -> {
                return getAllElementsByName(name);
            }
            default -> {
                return new TreeSet<Node>();
            }
        }
    }

    @Override
    public NavigableSet<Node> getAllElementsByName (String name) {
        // The set holds only elements registered through addElement, not every node in the tree.
        NavigableSet<Element> elementSet = elementsByName.get(name); // gets a set of Elements
        if (elementSet == null) return new TreeSet<Node>(); // no Elements with that name have been defined
        // The result is a fresh TreeSet, so callers may change it without touching the index.
        NavigableSet<Node> set = new TreeSet<Node>();
        for (Element element : elementSet)
            set.add(element);
        return set;
    }

    @Override
    public Document getDocument () {
        return this;
    }

    @Override
    public NavigableSet<Node> getMatchingChildren (String name, String matchType) {
        NavigableSet<Node> set = new TreeSet<Node>();
        if (root == null) return set;
        switch (matchType) {
            case "literal", "name" -> { 
                if (name.equals(root.getQName())) set.add(root);
            }
            case "prefix" -> { 
                String prefix = name.substring(0, name.length() - 1);
                if (root.getQName().startsWith(prefix)) set.add(root);
            }
            case "wildcard" -> { 
                set.add(root);
            }
            // An unrecognised match type reports an error and still returns the empty set.
            default -> reportError(null, "The query was not parsed correctly.");
        }
        return set;
    }

   /**
    * Establishes the single root member for this document, replacing any previous one.
    * @param c is the node to become the root.
    * @return the node just passed in as a parameter.
    */
    @Override
    public Node addChild (Node c) {
        // The document keeps a single root, so a second call drops the earlier root from every
        // traversal and output.
        root = c;
        return c;
    }

   /**
    * Adds an element to the set of elements with the same qName as element.
    * @param element to be stored in a set of elements that have the same qName (but different uris)
    */
    @Override
    public void addElement (Node element) {
        if (element instanceof Element e) {
            String qName = e.getQName();
            // Elements with a null or empty qName are never indexed, so name queries cannot reach
            // them.
            if ((qName == null) || qName.isEmpty()) return;  // unnamed elements are not sorted
            NavigableSet<Element> set = elementsByName.get(qName);
            if (set == null) {
                set = new TreeSet<Element>();
                elementsByName.put(qName, set);
            }
            // Set membership uses document position, so a second element at the same position is
            // not added.
            set.add(e);
        }
    }

    public void reportError (ParseNode parseTree, Node node, String message) {
        // The logger is created lazily, so a document that never reports an error holds no logger.
        if (logger == null) logger = new Logger();
        logger.reportError(parseTree, node, message);
    }

    @Override
    public void reportError (String message) {
        if (logger == null) logger = new Logger();
        logger.reportError(message);
    }

    @Override
    public void setLogger (Logger sourceLogger) {
        if (sourceLogger == null) return;
        // Errors already logged here are merged into the incoming logger before it replaces this
        // one, so none are lost.
        if ((logger != null) && (logger != sourceLogger)) {
            // Merges the logger from the tree into the one used by the reader
            sourceLogger.merge(logger);
        }
        logger = sourceLogger;
    }

    @Override
    public boolean errorOccurred () {
        // No logger means no error was ever reported.
        if (logger == null) return false;
        return logger.errorOccurred();
    }

    @Override
    public Logger getLogger () {
        return logger;
    }

    @Override
    public Iterator<String> errorIterator () {
        if (logger == null) return Collections.emptyIterator();
        return logger.iterator();
    }

    @Override
    public StringBuilder display (StringBuilder string, String indent) {
        if (root == null) string.append(indent).append("Empty Document");
        else string.append(indent).append("Document");
        string.append('\n');
        // Children are indented two spaces more than the document line.
        return (root != null)  ?  root.display(string, indent + "  ")  :  string;
    }

    @Override
    public String display () {
        StringBuilder string = new StringBuilder();
        display(string, "");
        return string.toString();
    }

    @Override
    public StringBuilder buildString (StringBuilder string) {
        if (root != null) root.buildString(string);
        return string;
    }

    @Override
    public Object toObject () {
        return this;
    }



    // ---------------------------------- Output ----------------------------------

   /**
    * Builds a string containing all of the data from the file used to create this Node.
    * @param string to hold the data from the Node and its descendants.
    */
    @Override
    protected StringBuilder toXML (StringBuilder string, String indent) {
        if (root != null) root.toXML(string, indent);
        return string;
    }

   /**
    * Builds a string containing all of the data from the file used to create this Node.
    * @param string to hold the data from the Node and its descendants.
    */
    @Override
    protected StringBuilder toJSON (StringBuilder string, boolean nameValuePair, String indent) {
        // The root is written without a leading name, because a JSON document has no enclosing
        // key.
        if (root != null) root.toJSON(string, false, indent);
        return string;
    }

}
