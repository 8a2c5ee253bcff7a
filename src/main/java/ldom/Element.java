package ldom;

import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Element subclasses the Node abstract class. <br/>
 * <br/>
 * Each element has a document position, a real value provided by the reader object that constructs
 * the DOM. Nodes are sorted by their document positions.
*/
public class Element extends Node {
	
	/**
	 * Null uri and qName are stored as "", so getters and comparisons never see null.
	 */
	protected String uri = "";        //the namespace uri of the element
	protected String qName;           //the qualified name of the data
	
	protected NavigableSet<Attribute> attributes = new TreeSet<Attribute>();
	/**
	 * Children are ordered and deduplicated by document position; two children with equal
	 * positions collapse into one.
	 */
	protected NavigableSet<Node> children = new TreeSet<Node>();
	
	/**
	 * Marks the end of this element's subtree in document order, which getElementsByName uses as
	 * the upper bound of its range.
	 */
	protected Node lastElement = null;
    /**
     * Consecutive addText calls accumulate here until a child is added or the element completes.
     */
    protected Text pendingText = null;
	
   /**
    * Constructs a new Element node in the DOM.
    * @param parent element, which will be a one level up in the DOM hierarchy.  <br/><br/>
    * @param documentPosition of the new Element. Each element must have a documentPosition,
    *     which is a double value that should uniquely identify any constituent node. It will
    *     be used to sort nodes as they are added to the DOM.
    * @param uri is the namespace of the Element.
    * @param qName of the Element <br/><br/>
    */
	public Element (Node parent, double documentPosition,
                    String uri, String qName) {
		super(parent, documentPosition);
        this.uri = (uri == null) ? "" : uri;
		this.qName = (qName == null) ? "" : qName;
	}

    // ----------------------------------------------------------------------------------------
    @Override 
	public String getQName () {
	   return qName;
	}

    @Override 
	public String getURI () {
	   return uri;
	}

   /**
    * Returns an attribute with the specified qualified name, or null if the attribute doesn't exist. 
    * @param qName is a string holding the qualified name.  <br/><br/>
    * @return the attribute whose qualified name matches the qName (or null if none exist).
    */
    @Override 
	public Attribute getAttribute (String qName) {
       for (Attribute attribute : attributes) {
           String attQName = attribute.getQName();
           if ((attQName != null) && attQName.equals(qName)) return attribute;
       }
       return null;
	}

   /**
    * Depth first scan of subtree returning the text contained in text nodes of this subtree,
    * for comparison operators such as `like` or `contains`
    * @return subtree text in document order.  <br/><br/>
   */
   @Override // use for general comparison
	public String depthFirstScan () {
		// Direct Text children add "" here, so only nested elements add text to the scan.
		String s = "";
       for (Node child : children) {
           String childData = child.depthFirstScan();
           if ((childData == null) || childData.isEmpty()) continue;
		   s = s + childData;
		}
		return s;
	}
	
   /**
    * Returns a set of nodes from the child nodes with the given name.
    * @param name of the element to be queried (literal, prefix or wildcard) 
    * @param matchType to indicate whether its a literal, prefix or wildcard (*) match.  <br/><br/>
    * @return A set of child nodes whose names match the given name.
    */
    @Override
    public NavigableSet<Node> getMatchingChildren (String name, String matchType) {
        NavigableSet<Node> set = new TreeSet<Node>();
        // A null or empty name returns an empty set, except that a "predicate" match is treated as
        // "*".
        if ((name == null) || name.isEmpty()) {
            if (matchType.equals("predicate")) name = "*";
            else return set;
        }
        for (Node child : matchType.equals("attribute") ? attributes : children) {
            switch (matchType) {
                case "predicate", "wildcard" -> {
                    if (child instanceof Element) set.add(child);
                }
                case "prefix" -> {
                    if (child instanceof Element) {
                        // The last character of name is dropped; for "ab*" the prefix is "ab".
                        String prefix = name.substring(0, name.length() - 1);
                        if (child.getQName().startsWith(prefix)) set.add(child);
                    }
                }
                case "literal", "name" -> {
                    if (child instanceof Element  &&  child.getQName().equals(name)) set.add(child);
                }
                case "text" -> {
                    if (child instanceof Text) set.add(child);
                }
                case "attribute" -> {
                    // Attributes are stored in attributes, not children, so this match type
                    // looks there.
                    if (child instanceof Attribute  &&  child.getQName().equals(name)) set.add(child);
                }
            }
        }
        return set;
    }

   /**
    * Adds a child node to this node.
    * @param child to be added to this Node.  <br/><br/>
    * @return the child that was added.  <br/><br/>
    */
   @Override
	public Node addChild (Node child) {
      // Adding any child ends the pending text run, so later text starts a new Text node.
      pendingText = null;
      // Attributes go into their own set and never appear among the children.
      if (child instanceof Attribute) attributes.add((Attribute) child);
      else children.add(child);
      return child;
	}

    /**
     * Adds text to either a new text node that is then added to this node, or
     * to a pendingText node that was established by a previous call to this method.
     * @param s is the text to be added to the end of the pendingNode element.  <br/><br/>
     * @param position is the location in the input stream where the string s was found.  <br/><br/>
     */
    @Override
    public void addText (String s, int position) {
        if (s == null) return;
        s = s.trim();
        if (s.isEmpty()) return;
        // The Text constructor attaches itself to this element through addChild, which resets
        // pendingText to null, so the next call creates another node instead of appending.
        if (pendingText == null) pendingText = new Text(this, position, s);
        else pendingText.addData(s);
    }

    /**
     * Signals that the construction of this element is complete.
     * @param lastElement is the last element that was added to this nodes history  <br/><br/>
     */
    @Override
    public void complete (Node lastElement) {
        this.lastElement = lastElement;
        pendingText = null;
    }
	
	@Override
	public NavigableSet<Node> getElementsByName (String name, String matchType) {
        if ((name == null) || name.isEmpty()) return new TreeSet<Node>();
        NavigableSet<Node> elements = getAllElementsByName(name);
        if ((elements == null) || elements.isEmpty()) return new TreeSet<Node>();

        // Gets the range from this to lastElement inclusive
        NavigableSet<Node> set = elements.subSet(this, true, new Element(null, (lastElement == null) ? documentPosition : lastElement.documentPosition, null, null), true);
        NavigableSet<Node> subset = new TreeSet<Node>();
        for (Node node : set) {
            switch (matchType) {
                case "wildcard", "predicate" -> {
                    subset.add(node);
                }
                case "prefix" -> { 
                    // The last character of name is dropped before the prefix test.
                    String prefix = name.substring(0, name.length() - 1);
                    if (node.getQName().startsWith(prefix)) subset.add(node);
                }
                case "literal", "name" -> {
                    if (name.equals(node.getQName())) subset.add(node);
                }
            }
        }
        return subset;
	}
	
	//use for constructing the DOM since addChild() assumes that the new child follows the parent in the DOM
   /**
    * Adds a newElement as a child node to this node and records it as the last element.
    * @param uri is the element's namespace (i.e., path)
    * @param qName is the name of the new child Node (a subclass of Element). <br/><br/>
    * @param text by which this new element is characterized  <br/><br/>
    * @return the child that was added.  <br/><br/>
    */
    public Element addNewChildElement (String uri, String qName, String text) {
        String ns = (uri == null) ? "" : uri;
        // For example, if the last element of this subtree sits at 7 (its text at 8), the child
        // gets 9 and its text 10; with no element yet, the child follows this element and its text.
        double childPosition = ((lastElement == null) ? documentPosition : lastElement.documentPosition) + 2;
        Element child = new Element(this, childPosition, ns, qName);
        // The child is the last element of itself, of this element and of each element above it.
        for (Node node = child; node instanceof Element; node = node.parent) ((Element) node).lastElement = child;
        // The Text node attaches itself to child through its constructor.
        if (text != null  &&  !text.isEmpty()) new Text(child, childPosition + 1, text);
        return child;
    }

   /**
    * Sets the Attribute node given by the URI and fully qualified name.
    * @param uri is the namespace of the attribute.
    * @param qName is the fully qualified name of the attribute.
    * @param value is a string that will become the value of the existing or newly created attribute node.
    */
    public void setAttribute (String uri, String qName, String value) {
        if (value == null) return;
        uri = (uri == null) ? "" : uri;
        qName = (qName == null) ? "" : qName;
        for (Attribute attribute : attributes) {
            if (attribute.getURI().equals(uri)  &&  attribute.getQName().equals(qName)) {
                attribute.setValue(value);
                return;
            }
        }
        // The attributes take this element's position + 1, + 1.5, + 1.67, ..., each one nearer to
        // + 2, where addNewChildElement places the first child, so no two share a position.
        // Its constructor attaches it to the attributes set.
        new Attribute(this, documentPosition + 2 - 1.0 / (attributes.size() + 1), uri, qName, value);
	}
		
    // ---------------------------------- Output ----------------------------------

   /**
    * Builds a StringBuilder object holding representation of this Element subtree.
    * @param string is a StringBuilder object to which the representation of this Element subtree is appended.
    * @param indent is a String containing sufficient white space to shift this Element subtree to the right.
    * @return the StringBuilder object passed in, with this Element subtree (e.g. self and all descendants) appended.
    */
	@Override
	public StringBuilder display (StringBuilder string, String indent) {
		string.append(indent).append("Element ").append(documentPosition).append(' ');
		// qName is never null after construction, so only an empty name prints "unnamed ".
		string = (qName != null  &&  !qName.isEmpty())  ?  string.append(qName)  :  string.append("unnamed ");
		if (lastElement != null) string.append(" Last descendant or equal element is at position ").append(lastElement.documentPosition);
		else string.append(" This node is invalid because it has no last descendant or equal element.");
		string.append('\n');
		for (Attribute attribute : attributes) attribute.display(string, indent + "  ");
		for (Node child : children) child.display(string, indent + "  ");
		return string;
	}

    /**
     * Builds a string containing all of the data from the file used to create this Node.
     * @return Returns a string containing all of the PCDATA in all of the descendants.
     */
    @Override
    public StringBuilder buildString (StringBuilder string) {
        for (Node child : children) child.buildString(string);
        return string;
    }

    @Override
    public Object toObject () {
        return this.toString();
    }



    // ----------------------------------- Output -----------------------------------

   /**
    * Builds a string containing all of the data from the file used to create this Node.
    * @param string is a StringBuilder object to which the PCDATA in all of the descendants is appended.
    */
    @Override
    protected StringBuilder toXML (StringBuilder string, String indent) {                
        string.append(indent).append('<').append(qName);
        for (Attribute a : attributes) a.toXML(string, " ");
        string.append(">\n");
        indent = indent + "  ";
        for (Node child : children) child.toXML(string, indent);
        // The closing tag drops the two spaces added for children, matching the opening tag's
        // indent.
        return string.append(indent.substring(0, indent.length() - 2)).append("</").append(qName).append(">\n");
    }

    @Override
    protected StringBuilder toJSON (StringBuilder string, boolean nameValuePair, String indent) {
        String s = "Object";
        // The "type" attribute selects the JSON form; without it the element is written as an
        // object.
        Attribute a = getAttribute("type");
        if (a != null) s = a.toString();
        String nameString = (nameValuePair) ? indent + "\"" + qName + "\":" : indent;
        switch (s) {
            case "Object" -> {
                // Children are written one per line, with commas between them as in the Array
                // branch.
                if (children.isEmpty()) string.append(nameString).append("{}");
                else {
                    string.append(nameString).append("{\n");
                    indent = indent + "  ";
                    for (Node child : children) {
                        child.toJSON(string, true, indent).append(child == children.last() ? "\n" : ",\n");
                    }
                    string.append(indent.substring(0, indent.length() - 2)).append("}");
                }
            }
            case "Array" -> {
                string.append(nameString);
                if (children.isEmpty()) string.append("[]");
                else {
                    string.append("[\n");
                    indent = indent + "  ";
                    int count = 0;
                    int size = children.size();
                    for (Node child : children) {
                        child.toJSON(string, false, indent);
                        // Every element except the last is followed by a comma.
                        if (count < (size - 1)) string.append(",");
                        string.append('\n');
                        count++;
                    }
                    string.append(indent.substring(0, indent.length() - 2)).append("]");
                }
            }
            case "Boolean" -> {
                // Boolean and Number read only the first child and throw if there are no children;
                // a String without children is empty.
                String booleanString = children.first().toString();
                string.append(nameString).append(booleanString);
            }
            case "Number" -> {
                String numberString = children.first().toString();
                string.append(nameString).append(numberString);
            }
            case "String" -> {
                String stringValue = children.isEmpty() ? "" : children.first().toString();
                String escapedValue = Escaper.escape(stringValue);
                string.append(nameString).append('"').append(escapedValue).append('"');
            }
            case "Null" -> {
                string.append(nameString).append("null");
            }
        }
        return string;
    }
    
}
