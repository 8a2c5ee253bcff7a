package ldom;

import hal.Comparison;
import hal.Logger;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;

import parse.ParseNode;

/**
 * Node is the abstract superclass for all of the DOM node types (text, element, attribute).
 * In addition to supporting the node hierarchy, this class also defines methods for navigating
 * and querying the DOM.
 */
public abstract class Node implements Comparable<Node> {

    /** Access to parent node. */
	protected Node parent = null;

    /** Position of this node in document order; nodes are sorted and compared by it. */
    protected double documentPosition = 0;

   /**
    * Establishes the document-tree relationship of a new Node.
    * @param parent is an Element node that becomes the parent of this Node object.
    * @param documentPosition of this node
    */
	public Node (Node parent, double documentPosition) {
        // The parent is set before addChild runs, so the parent can read this node during the
        // call.
        this.parent = parent;
        this.documentPosition = documentPosition;
        // Construction attaches the node to its parent, so creating a node with a parent adds it
        // to the tree.
        if (this.parent != null) this.parent.addChild(this);
	}
	
   /**
    * Many document-tree nodes cannot have children, so this is a generic element providing a base class.
    * By overriding this method, subclasses (e.g. Element and Document) can support child nodes.
    * @param child (e.g. a new Element, Text or Attribute node) is attached to this node.
    * @return the child node passed in.
    */
	public Node addChild (Node child) {
		// Nodes without children ignore the child but still return it.
		return child;
	}

   /**
    * Returns the parent node.
    * @return the parent node of this Node.
    */
	public Node getParent () {
		return parent;
	}

    public double getDocumentPosition () {
        return documentPosition;
    }

   /**
    * Returns the qualified name.
    * @return Null if this isn't a named node such as an element or attribute.
    */
    public String getQName () {
        return null;
    }

   /**
    * Returns the namespace of this node.
    * @return the namespace (or null if none was available).
    */
    public String getURI () {
        return null;
    }

   /**
    * Returns an attribute-type Node that matches the provided qName relative to this node.
    * @param qName is a string holding a qualified name.  <br/><br/>
    * @return the matching attribute (or null if none was available).
    */
    public Attribute getAttribute (String qName) {
        return null;
    }

   /**
    * Returns the document node.
    * @return the root of the tree containing this Node object.
    */
	public Document getDocument () {
	   Node node = parent;
	   while (node.parent != null) node = node.parent;
	   return (Document) node;
	}

   /**
    * Returns the document's data origin.
    * @return the origin (XML or JSON) of this Node's document data.
    */
    public Origin getOrigin () {
        return getDocument().getOrigin();
    }

   /**
    * Signals that the construction of this node is complete.
    * @param lastElement is the last element that was added to this nodes history  <br/><br/>
    */
    public void complete (Node lastElement) {
    }

   /**
    * This concatenates all of descendant nodes together into a string that we can then use in general
    * comparisons (e.g. `like`, `contains`, etc).
    * @return String containing all of the text strings held by all of the descendants.<br/><br/>
   */
	public abstract String depthFirstScan();
	
   /**
    * Returns a list of Elements whose name, prefix and uri match the provided values.
    * It calls the getAllElementsByName method in the Document
    * @param name of the element to be queried (literal, prefix or wildcard)
    * @return A list of elements whose names match the given name.
    */
	public NavigableSet<Node> getAllElementsByName (String name) {
        return getDocument().getAllElementsByName(name);
	}

   /**
    * Returns a list of Elements whose name, prefix and uri match the provided values.
    * This base version returns an empty set; subclasses override it.
    * @param name of the element to be queried (literal, prefix or wildcard)
    * @param matchType for how to find matching elements.
    * @return A list of elements whose names match the given name.
    */
	public NavigableSet<Node> getElementsByName (String name, String matchType) {
        return new TreeSet<Node>();
	}

   /**
    * Find a list of child nodes with the given name.
    * @param name is the name of the element to be queried (literal, prefix or wildcard)
    * @param matchType indicates whether to match a literal, prefix or wildcard (*)
    * @return A navigable set of matching child nodes.
    */
    public NavigableSet<Node> getMatchingChildren (String name, String matchType) {
        return new TreeSet<Node>();
    }

    public void addText (String str, int position) {
    }
    
   /**
    * Adds a newElement as a child node to this node.
    * @param newElement to be added as a child node to this node.  <br/><br/>
    */
	public void addElement (Node newElement) {
        getDocument().addElement(newElement);
	}

   /**
    * Adds the message as an error with the given XML Node.
    * @param parseNode is the parse node where the error was found.
    * @param message explains the error.
    */
    public void reportError (ParseNode parseNode, String message) {
        getDocument().reportError(parseNode, this, message);
    }

   /**
    * Adds the message as an error with the given XML Node.
    * @param message explains the error.  <br/><br/>
    */
    public void reportError (String message) {
        getDocument().reportError(message);
    }

    public void setLogger (Logger logger) {
        getDocument().setLogger(logger);
    }

   /**
    * Identifies whether any errors were reported (by a prior serialization, for example).
    * @return true if at leat one error was reported.
    */
	public boolean errorOccurred () {
		return getDocument().errorOccurred();
	}
   /**
    * Identifies the logger assigned to this document.
    * @return the Logger or null if none was assigned
    */
    public Logger getLogger () {
        return getDocument().getLogger();
    }

   /**
    * Provides an iterator over the errors encountered during parsing and transformation processes.
    * @return an iterator over the error list.
    */
	public Iterator<String> errorIterator () {
	   return getDocument().errorIterator();
	}
	
   /**
    * Compares two Nodes by identifying when their document positions are identical.
    * @param that Node to be compared with this Node.  <br/><br/>
    * @return true if the that Node has an identical documentPosition to this Node.
    */
	@Override // for constructing a set with overlapping elements tests for overlap
	public boolean equals (Object that) {
		if (!(that instanceof Node)) return false;
		return (this.documentPosition == ((Node) that).documentPosition);
	}
	
   /**
    * Compares two Nodes by their document positions.
    * @param that Node to be compared with this Node.  <br/><br/>
    * @return negative, 0 or positive depending on the compareTo test results.
    */
	@Override // for generic sorting (e.g. sorting of queried nodes)
	public int compareTo (Node that) {
		return Double.compare(this.documentPosition, that.documentPosition);
	}

   /**
    * Compares two Nodes by applying the operator to compare their document positions.
    * @param that Node to be compared with this Node.  <br/><br/>
    * @param operator (from ==, <, <=, >=, >) to compare the two nodes' document order positions
    * @return the result of the comparison
    */
	public boolean compareTo (Node that, String operator) {
        switch (getOrigin()) {
            case JSON -> {
                // Under a JSON origin every comparison returns false, whatever the operator.
                return false;
            }
            default -> {
                int compare = Double.compare(this.documentPosition, that.documentPosition);
                return Comparison.applyOperator(operator, compare);
            }
        }
	}

   /**
    * Compares the string value of this node with a comparison value using the prescribed operator.
    * Strict operators are not applied and yield false.
    * @param compareString to which this Node's toString output will be compared.
    * @param operator to use in the comparison (==, !=, <=, <=, '>=, >).  <br/><br/>
    * @return the result of applying the operator.
    */
    public boolean compareTo (String compareString, String operator) {
        switch (getOrigin()) {
            case JSON -> {
                return false;
            }
            default -> {
                if (Comparison.isStrict(operator)) return false;
                int compare = toString().compareTo(compareString);
                return Comparison.applyOperator(operator, compare);
            }
        }
    }

   /**
    * Compares the number value of this node with the provided number using the prescribed operator.
    * Strict operators are not applied and yield false.
    * @param compareDbl to which this Node's numeric value will be compared (if it holds a number).
    * @param operator to use in the comparison (==, !=, <=, <=, '>=, >).  <br/><br/>
    * @return the result of applying the operator.
    */
    public boolean compareTo (double compareDbl, String operator) {
        switch (getOrigin()) {
            case JSON -> {
                return false;
            }
            default -> {
                if (Comparison.isStrict(operator)) return false;
                int compare = Double.compare(toNumber(), compareDbl); // this conversion is always performed
                return Comparison.applyOperator(operator, compare);
            }
        }
    }

   /**
    * Compares the boolean value of this node with the provided boolean value using the prescribed operator.
    * Strict operators are not applied and yield false.
    * @param compareLgc to which this Node's numeric result will be compared.
    * @param operator to use in the comparison (==, !=, <=, <=, '>=, >).  <br/><br/>
    * @return the result of applying the operator.
    */
    public boolean compareTo (boolean compareLgc, String operator) {
        switch (getOrigin()) {
            case JSON -> {
                return false;
            }
            default -> {
                if (Comparison.isStrict(operator)) return false;
                int compare = Boolean.compare(toBoolean(), compareLgc); // this conversion is always performed
                return Comparison.applyOperator(operator, compare);
            }
        }
    }

   /**
    * Overrides with the hashCode of the documentPostion.
    */
	@Override
	public int hashCode () {
		// The hash uses the same position value as equals, so equal nodes hash alike.
		return new Double(documentPosition).hashCode();
	}

   /**
    * Builds a string containing all of the data from the file used to create this Node.
    * @return Returns a string containing all of the element nodes.
    */
    public String display () {
        return display(new StringBuilder(), "").toString();
    }

   /**
    * Builds a string containing all of the data from the file used to create this Node.
    * @param string is the StringBuilder to which the representation is appended
    * @param indent shifts the representation to the right
    * @return Returns a string containing all of the element nodes.
    */
	public abstract StringBuilder display (StringBuilder string, String indent);


   /**
    * Builds a string containing all of the data from the file used to create this Node.
    * @return Returns a string containing all of the PCDATA in all of the descendants.
    */
    @Override // for a nice printout of the data structure
	public String toString () {
        return buildString(new StringBuilder()).toString();
	}

   /**
    * Converts a string to a number.
    * @return Returns a double to which the String or PCDATA in all of the descendants was converted.
    */
    public double toNumber () {
        try {
            // Any text that does not parse as a double gives NaN; for example "12" gives 12.0 and
            // "abc" gives NaN.
            return Double.parseDouble(toString());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

   /**
    * Returns the boolean value of this node.
    * @return Returns true.
    */
    public boolean toBoolean () {
        // Every node counts as true unless a subclass overrides this.
        return true;
    }

    /**
     * Builds a string containing all of the data from the file used to create this Node.
     * @param string is a StringBuilder object to which the PCDATA in all of the descendants is appended.
     * @return Returns a string containing all of the PCDATA in all of the descendants.
     */
    public abstract StringBuilder buildString (StringBuilder string);

   /**
    * Public method for allowing Nodes to be returned by java methods.
    * @return Returns an java object to which the LDOM Node is converted.
    */
    public abstract Object toObject ();

   /**
    * Collects the contained file string into a string buffer, and converts it to a String object.
    * The result attempts to reproduce the input essentially verbatim (though it may switch between
    *   double and single quoted values, for example). <br/><br/>
    */
    public String serialize () {
        switch (getOrigin()) {
            case JSON -> {
                return toJSON();
            }
            case XML -> {
                return toXML();
            }
            // Only reached if Origin gains a value; output is then empty.
            default -> {
                return "";
            }
        }
    }
    
   /**
    * Collects the contained file string into a string buffer, and converts it to a String object.
    * The result attempts to reproduce the input essentially verbatim (though it may switch between
    *   double and single quoted values, for example). <br/><br/>
    * @param string is the current state of the string buffer to which this element is being appended
    * @param indent has sufficient white space to shift this Element to the right.
    * @return Returns the string containing all of the file text
    */
    public StringBuilder serialize (StringBuilder string, String indent) {
        switch (getOrigin()) {
            case JSON -> {
                return toJSON(string, false, indent);
            }
            case XML -> {
                return toXML(string, indent);
            }
            default -> {
                return string;
            }
        }
    }

   /**
    * Collects the contained file string into a string buffer, and converts it to a String object.
    * The result attempts to reproduce the input essentially verbatim (though it may switch between
    *   double and single quoted values, for example). <br/><br/>
    */
    private String toXML () {
        return toXML(new StringBuilder(), "").toString();
    }

   /**
    * Collects the contained file string into a string buffer, and converts it to a String object.
    * The result attempts to reproduce the input essentially verbatim (though it may switch between
    *   double and single quoted values, for example). <br/><br/>
    * @param string is the current state of the string buffer to which this element is being appended
    * @param indent has sufficient white space to shift this Element to the right.
    * @return Returns the string containing all of the file text
    */
    protected abstract StringBuilder toXML (StringBuilder string, String indent);

   /**
    * Returns a string representation of the document.
    */
    private String toJSON () {
        return toJSON(new StringBuilder(), false, "").toString();
    }

   /**
    * Returns a string representation of the document.
    * @param string
    * @param nameValuePair
    * @param indent
    */
    protected abstract StringBuilder toJSON (StringBuilder string, boolean nameValuePair, String indent);

}
