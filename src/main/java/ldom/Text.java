package ldom;

/**
 * The Text subclass of Node supports text nodes in the DOM.
 */
public class Text extends Node {
	
	private String data;
	
   /**
    * Constructs a new Text object.
    * @param parent is the element node that holds this text node.
    * @param documentPosition is the position of this text node in the document.
    * @param data is the text, which is trimmed (null becomes the empty string).
    */
	public Text (Element parent, double documentPosition, String data) {
		super(parent, documentPosition);
        // Null data becomes ""; other data is trimmed, so leading and trailing whitespace is never
        // kept.
        if (data == null) this.data = "";
        else this.data = data.trim();
	}

   /**
    * Text nodes contribute nothing to the depth first scan.
    * @return the empty string.
   */
    @Override
    public String depthFirstScan () {
        // Text contributes nothing here; only Element overrides this to collect descendants.
        return "";
    }

   /**
    * Appends trimmed, non-empty text to the data of this node.
    * @param string is a part or all of the data that is held by the leaf node objects of the DOM.  <br/><br/>
    */
	public void addData (String string) {
        if (string == null) return;
        string = string.trim();
        if (string.isEmpty()) return;
		// The pieces are joined with no separator, so "a" then "b" yields "ab".
		data = data + string;
	}

   /**
    * Builds a string containing all of the data from the file used to create this Node.
    * @param string is a StringBuilder object to which the PCDATA in all of the descendants is appended.
    * @param indent offsets the representation of this text node to the right.
    */
	@Override
	public StringBuilder display (StringBuilder string, String indent) {
		string.append(indent).append("Text ").append(documentPosition).append(": ").append(data);
		return string.append('\n');
	}

    /**
     * Builds a string which contains all of the PCDATA from all of the descendant nodes.
     * @param string is a StringBuilder object to which the PCDATA in all of the descendants is appended.
     * @return Returns a string containing all of the PCDATA in the tree below this Node.
     */
	@Override
	public StringBuilder buildString (StringBuilder string) {
		return string.append(data);
	}

    @Override
    public Object toObject () {
        return data;
    }

   /**
    * Returns a string representation of the document.
    * @param string
    * @param indent 
    * @return the string representing the subtree under this node.
    */
    @Override
    protected StringBuilder toXML (StringBuilder string, String indent) {
        string.append(indent).append(Escaper.escapeXML(data)).append('\n');
        return string;
    }

   /**
    * Returns a string representation of the document.
    * @param string
    * @param nameValuePair 
    * @param indent 
    * @return the string representing the subtree under this node.
    */
    @Override
    protected StringBuilder toJSON (StringBuilder string, boolean nameValuePair, String indent) {
        return string.append('"').append(Escaper.escape(data)).append('"');
    }

}
