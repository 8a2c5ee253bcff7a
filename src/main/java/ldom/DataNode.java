package ldom;

import hal.Comparison;
import hal.Result;

import java.util.HashSet;
import java.util.Set;

/**
 * DataNode is the Element that the JSONReader makes for every JSON value. <br/>
 * <br/>
 * Its "type" attribute holds the JSON type (Object, Array, String, Number, Boolean or Null), and a
 * scalar holds its value as a single Text child. The attribute and the text take positions between
 * this node's position and the next one, so they never collide with the nodes the reader numbers.
 * Comparisons use the JSON value, and the strict operators other than !== hold only between values
 * of one type.
 */
public class DataNode extends Element {

    private String type;      //the JSON type of the value

   /**
    * Constructs an object or an array.
    * @param object is true for an object and false for an array.
    * @param parent is the node that holds this value.
    * @param documentPosition of this value.
    * @param qName is the member name, or empty for an array item.
    */
    public DataNode (boolean object, Node parent, double documentPosition, String qName) {
        this(parent, documentPosition, qName, object ? "Object" : "Array", null);
    }

    public DataNode (Node parent, double documentPosition, String qName, String value) {
        this(parent, documentPosition, qName, "String", value);
    }

    public DataNode (Node parent, double documentPosition, String qName, double value) {
        this(parent, documentPosition, qName, "Number", Result.display(value));
    }

    public DataNode (Node parent, double documentPosition, String qName, boolean value) {
        this(parent, documentPosition, qName, "Boolean", value ? "true" : "false");
    }

   /**
    * Constructs a null value.
    */
    public DataNode (Node parent, double documentPosition, String qName) {
        this(parent, documentPosition, qName, "Null", null);
    }

    private DataNode (Node parent, double documentPosition, String qName, String type, String text) {
        super(parent, documentPosition, "", qName);
        this.type = type;
        new Attribute(this, documentPosition + 0.25, "", "type", type);
        if (text != null) new Text(this, documentPosition + 0.5, text);
        // Named values go into the document's name index, as the XMLReader does for elements
        addElement(this);
    }

   /**
    * Reports the members that an object holds more than once, in this subtree.
    * @return one line for each repeated member, or the empty string.
    */
    @Override
    public String depthFirstScan () {
        String s = "";
        Set<String> names = new HashSet<String>();
        for (Node child : children) {
            if (type.equals("Object") && !names.add(child.getQName())) {
                String object = qName.isEmpty() ? "at position " + Result.display(documentPosition) : "\"" + qName + "\"";
                s = join(s, "the object " + object + " holds the member \"" + child.getQName() + "\" more than once");
            }
            s = join(s, child.depthFirstScan());
        }
        return s;
    }

    private static String join (String first, String second) {
        if (first.isEmpty()) return second;
        if (second.isEmpty()) return first;
        return first + "\n" + second;
    }

    @Override
    public boolean toBoolean () {
        switch (type) {
            case "Boolean" -> {
                return toString().equals("true");
            }
            case "Null" -> {
                return false;
            }
            default -> {
                return super.toBoolean();
            }
        }
    }

   /**
    * Compares the JSON values of two nodes; a node that is not a DataNode counts as a string.
    */
    @Override
    public boolean compareTo (Node that, String operator) {
        String thatType = (that instanceof DataNode data) ? data.type : "String";
        switch (thatType) {
            case "Number" -> {
                return compare(thatType, Double.compare(toNumber(), that.toNumber()), operator);
            }
            case "Boolean" -> {
                return compare(thatType, Boolean.compare(toBoolean(), that.toBoolean()), operator);
            }
            default -> {
                return compare(thatType, toString().compareTo(that.toString()), operator);
            }
        }
    }

    @Override
    public boolean compareTo (String compareString, String operator) {
        return compare("String", toString().compareTo(compareString), operator);
    }

    @Override
    public boolean compareTo (double compareDbl, String operator) {
        return compare("Number", Double.compare(toNumber(), compareDbl), operator);
    }

    @Override
    public boolean compareTo (boolean compareLgc, String operator) {
        return compare("Boolean", Boolean.compare(toBoolean(), compareLgc), operator);
    }

    // Between values of different JSON types a strict operator fails, but for !== which then holds
    private boolean compare (String thatType, int comparison, String operator) {
        if (Comparison.isStrict(operator) && !type.equals(thatType)) return operator.equals("!==");
        return Comparison.applyOperator(operator, comparison);
    }

}
