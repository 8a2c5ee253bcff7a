package ldom;

/**
 * The Attribute subclass of Node supports the attributes of elements in the DOM.
 * An element keeps its attributes apart from its children.
 */
public class Attribute extends Node {

    private String uri;       //the namespace uri of the attribute
    private String qName;     //the qualified name of the attribute
    private String value;

   /**
    * Constructs a new Attribute object and attaches it to its element.
    * @param parent is the element that holds this attribute.
    * @param documentPosition is the position of this attribute in the document.
    * @param uri is the namespace of the attribute.
    * @param qName is the qualified name of the attribute.
    * @param value is the value of the attribute (null becomes the empty string).
    */
    public Attribute (Node parent, double documentPosition,
                      String uri, String qName, String value) {
        super(parent, documentPosition);
        this.uri = (uri == null) ? "" : uri;
        this.qName = (qName == null) ? "" : qName;
        this.value = (value == null) ? "" : value;
    }

    @Override
    public String getQName () {
        return qName;
    }

    @Override
    public String getURI () {
        return uri;
    }

    public void setValue (String value) {
        this.value = (value == null) ? "" : value;
    }

   /**
    * Attributes contribute nothing to the depth first scan.
    * @return the empty string.
    */
    @Override
    public String depthFirstScan () {
        return "";
    }

    @Override
    public StringBuilder display (StringBuilder string, String indent) {
        string.append(indent).append("Attribute ").append(documentPosition).append(": ");
        return string.append(qName).append("=\"").append(value).append("\"\n");
    }

   /**
    * The string value of an attribute is its value.
    */
    @Override
    public StringBuilder buildString (StringBuilder string) {
        return string.append(value);
    }

    @Override
    public Object toObject () {
        return value;
    }

   /**
    * Writes the attribute as it stands in a start tag, e.g. name="value".
    * @param string to which the attribute is appended.
    * @param indent is written before the name, usually a single space.
    */
    @Override
    protected StringBuilder toXML (StringBuilder string, String indent) {
        return string.append(indent).append(qName).append("=\"").append(Escaper.escapeXML(value)).append('"');
    }

    @Override
    protected StringBuilder toJSON (StringBuilder string, boolean nameValuePair, String indent) {
        return string.append('"').append(Escaper.escape(value)).append('"');
    }

}
