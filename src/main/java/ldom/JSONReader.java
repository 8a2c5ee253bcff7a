package ldom;

import hal.Logger;

import java.io.File;

import parse.ParseNode;
import parse.Parser;

/**
 * This class reads JSON files and places their data in an ldom document.
*/
public class JSONReader {
    private Parser parser;
    private String rootName;
    private Element currentElement = null;

   /**
    * Creates a JSONReader using the default root node ("root").
    */
    public JSONReader () throws Exception {
        this("root");
    }

   /**
    * Creates a JSONReader. Some JSON structures do not have a single root, but we need one in an ldom doc.
    * @param rootName is placed as a root around whatever JSON structure is at the top of the document.
    */
    public JSONReader (String rootName) throws Exception {
        parser = new Parser("ldom.grammar.JSON", "main");
        // A null or empty rootName falls back to "root".
        this.rootName = (rootName == null || rootName.isEmpty())  ?  "root"  :  rootName;
    }


   /**
    * Imports a JSON string into an ldom Document.
    * @param jsonString is a JSON string.
    * @return the Document; if there was an error, it holds the errors but no content.
    */
    public Document readString (String jsonString) {
        Logger logger = new Logger();
        ParseNode parseNode = null;
        try {
            // A thrown exception is logged like a parse error, so the caller always gets a
            // Document back.
            parseNode = parser.parseString(jsonString, logger);
        } catch (Exception e) {
            logger.reportError("Unable to parse a JSON expression due to: " + e.getMessage());
        }
        Document document = new Document(Origin.JSON);
        document.setLogger(logger);
        // On any error the returned document carries the errors but has no root.
        if (logger.errorOccurred()) return document;
        convert(parseNode, document, rootName, 0);
        return document;
    }

   /**
    * Imports a JSON file into an ldom Document.
    * @param path is the path to the file containing the JSON text.
    * @return the Document; if there was an error, it holds the errors but no content.
    */
    public Document readFile (String path) {
        Logger logger = new Logger();
        ParseNode parseNode = null;
        try {
            parseNode = parser.parseFile(new File(path), logger);
        } catch (Exception e) {
            logger.reportError("Unable to parse a JSON expression due to: " + e.getMessage());
        }
        Document document = new Document(Origin.JSON);
        document.setLogger(logger);
        if (logger.errorOccurred()) return document;
        convert(parseNode, document, rootName, 0);
        return document;
    }

    /**
     * Positions are assigned in depth-first order starting at index. Each call returns the first
     * position its subtree did not use, so siblings continue from there.
     */
    private int convert (ParseNode parseNode, Node parent, String qName, int index) { // returns the next unused position

        switch (parseNode.getRuleIndex()) {

            case 0 -> { // main
                switch (parseNode.getProduction()) {
                    // Production 1 wraps a value in one element named qName, which takes position
                    // index; its contents start at index + 1.
                    case 1  -> { // a value, wrapped in an element named qName
                        DataNode node = new DataNode(true, parent, index, qName);
                        currentElement = node;
                        // currentElement is updated by nested calls, so after they return it
                        // points at the last node created in this subtree, which becomes the
                        // wrapper's last element.
                        int result = convert(parseNode.getChild(0), node, qName, index + 1);
                        node.complete(currentElement);
                        return result; // Next index
                    }
                    case 2  -> { // the members of the first child go into an element named qName
                        DataNode node = new DataNode(false, parent, index, qName);
                        currentElement = node;
                        index = index + 1;
                        ParseNode child = parseNode.getChild(0);
                        // With fewer than three children the brace pair is empty and no members
                        // are converted.
                        if (child.getChildCount() >= 3) {
                            ParseNode list = child.getChild(1);
                            // Only even positions are converted; for example, children [m, ",", m]
                            // give k = 0 and 2.
                            for (int k = 0; k < list.getChildCount(); k = k + 2) { // every other child is a separator
                                index = convert(list.getChild(k), node, "", index);
                            }
                        }
                        node.complete(currentElement);
                        return index;
                    }
                    default -> {
                        parent.reportError(parseNode, "The main rule was not parsed correctly."); // problem with parse wasn't caught
                    }
                } // end switch for main
                return index;
            }

            case 1 -> { // object
                switch (parseNode.getProduction()) {
                    case 1  -> { // no members
                        return index;
                    }
                    case 2  -> { // the member list is the second child
                        // The object adds no element of its own; its members attach directly to
                        // parent.
                        return convert(parseNode.getChild(1), parent, qName, index);
                    }
                    default -> {
                        parent.reportError(parseNode, "The object rule was not parsed correctly."); // problem with parse wasn't caught
                    }
                } // end switch for object
                return index;
            }

            case 2 -> { // member list
                for (int k = 0; k < parseNode.getChildCount(); k = k + 2) { // every other child is a separator
                    index = convert(parseNode.getChild(k), parent, qName, index);
                }
                return index;
            }

            case 3 -> { // member
                String name = parseNode.getContent();
                // Child 0 is the key and child 1 the ':', so the value is child 2. The member name
                // comes from the node's content.
                return convert(parseNode.getChild(2), parent, name, index); // Skips over ':'
            }

            case 4 -> { // array
                switch (parseNode.getProduction()) {
                    case 1  -> { // no elements
                        // An empty array still produces an element, and it uses one position.
                        currentElement = new DataNode(false, parent, index, qName);
                        currentElement.complete(currentElement); // Signals that construction is complete
                        return index + 1; // The next element
                    }
                    case 2 -> { // the element list is the second child
                        return convert(parseNode.getChild(1), parent, qName, index);
                    }
                    default -> {
                        parent.reportError(parseNode, "The array rule was not parsed correctly."); // problem with parse wasn't caught
                    }
                } // end switch for array
                return index;
            }

            case 5 -> { // array element list, gathered into one element
                // The list element takes index, and its items start at index + 1 with empty names.
                DataNode node = new DataNode(false, parent, index++, qName);
                currentElement = node;
                for (int k = 0; k < parseNode.getChildCount(); k = k + 2) { // every other child is a separator
                    index = convert(parseNode.getChild(k), node, "", index);
                }
                node.complete(currentElement);
                return index;
            }

            case 6 -> { // value
                String content = parseNode.getContent();
                switch (parseNode.getProduction()) {
                    case 1  -> { // value : string .
                        currentElement = new DataNode(parent, index, qName, Escaper.unescape(content));
                        currentElement.complete(currentElement); 
                        return index + 1; // The next element
                    }
                    case 2  -> { // value : number .
                        try {
                            currentElement = new DataNode(parent, index, qName, Double.parseDouble(content));
                        } catch (Exception e) {
                            // Number text that fails to parse is stored as NaN instead of failing
                            // the conversion.
                            currentElement = new DataNode(parent, index, qName, Double.NaN);
                        }
                        currentElement.complete(currentElement); 
                        return index + 1; // The next element
                    }
                    case 3 -> { // value : object .
                        DataNode node = new DataNode(true, parent, index, qName);
                        currentElement = node;
                        int result = convert(parseNode.getChild(0), node, qName, index + 1);
                        node.complete(currentElement);
                        return result; // Next index
                    }
                    case 4 -> { // value : array .
                        // No wrapper is made here; the array rule creates the element.
                        return convert(parseNode.getChild(0), parent, qName, index);
                    }
                    case 5  -> { // value : 'true' .
                        currentElement = new DataNode(parent, index, qName, true); // true
                        currentElement.complete(currentElement); 
                        return index + 1; // The next element
                    }
                    case 6  -> { // value : 'false' .
                        currentElement = new DataNode(parent, index, qName, false); // false
                        currentElement.complete(currentElement); 
                        return index + 1; // The next element
                    }
                    case 7  -> { // value : 'null' .
                        currentElement = new DataNode(parent, index, qName); // null
                        currentElement.complete(currentElement); 
                        return index + 1; // The next element
                    }
                    default -> {
                        parent.reportError(parseNode, "The value rule was not parsed correctly."); // problem with parse wasn't caught
                    }
                } // end switch for value
                return index;
            }

            default -> {
                parent.reportError(parseNode, "Unknown rule " + parseNode.getRuleIndex() + " in the JSON parse tree");
            }
        }
        return index;
    }

}
