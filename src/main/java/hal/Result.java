/*
 * Holds the value of a HAL query as one of six kinds: a sorted set of document nodes, a list of
 * nested results, text, a number, a boolean or null. The type field chooses which of the fields is
 * live. Constructors build each kind, union merges results, sometimes in place and sometimes into
 * a new wrapper, and the to... methods coerce between kinds using first-item rules for
 * collections. display and displayAsDocument render a result tree recursively, delegating node
 * output to Node.display or Node.serialize.
 */
package hal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import ldom.Element;
import ldom.Node;

/**
 * A <code>Result</code> object represents the value of a query.
 */

public class Result {

    // definition

    // the type attribute selects which of the
    // following fields holds the value

    private Type type = Type.SEQUENCE;
    /**
     * Members of a UNION result; null for every other type, which is why getUnion may return null.
     */
    private ArrayList<Result> union = null;
    /**
     * Nodes of a SEQUENCE result, kept in a TreeSet so iteration follows Node's natural ordering
     * and nodes comparing equal appear once; null for other types.
     */
    private NavigableSet<Node> sequence = null;
    /**
     * Defaults to the empty string so toString of a STRING result never returns null.
     */
    private String text = "";
    private double number = 0.0;
    private boolean logical = false;
    /**
     * Shared instance for the null value, built through the private constructor, so both union and
     * sequence stay null and getSequence returns a new empty set for it. add ignores it and union
     * returns the other operand when either side is empty, so neither method changes this shared
     * instance.
     */
    public  static final Result NULL = new Result(Type.NULL);

    // constructors

    /**
     * Construct an empty <code>Result</code>.
     */

    public Result() {
        // The default empty result that Query returns after any failure; it is a SEQUENCE, so
        // isEmpty is true and size is 0.
        this.type = Type.SEQUENCE;
        this.sequence = new TreeSet<Node>();
    }

    /**
     * Construct a <code>Result</code> as the union of a
     * single result.
     *
     * @param result A result.
     */

    public Result(Result result) {
        // Wraps a single result as a one-member UNION; union uses this to start a new combination
        // around an existing result. The member is stored as given, even if empty.
        this.type = Type.UNION;
        union = new ArrayList<Result>();
        union.add(result);
    }

    /**
     * Construct an empty <code>Result</code> of a given type.
     *
     * @param type The type of the result.
     */

    private Result(Type type) {
        this.type = type;
        // Only SEQUENCE gets a backing set; any other type leaves both collection fields null,
        // which isEmpty treats as empty.
        if (this.type == Type.SEQUENCE)
            sequence = new TreeSet<Node>();
    }

    /**
     * Construct a <code>Result</code> object containing a single node.
     * If the argument is <code>null</code>, the resulting result object
     * represents the empty sequence.
     *
     * @param node A node. This value may be <code>null</code>.
     */

    public Result(Node node) {
        type = Type.SEQUENCE;
        sequence = new TreeSet<Node>();
        // A null node gives the empty sequence rather than a set containing null.
        if (node != null)
            sequence.add(node);
    }

    /**
     * Construct a <code>Result</code>
     * given a collection of nodes.
     *
     * @param collection A collection, the contents
     * of which defines the nodes represented by the
     * result. If <code>null</code>, the result is
     * the empty sequence.
     */

    public Result(Collection<Node> collection) {
        type = Type.SEQUENCE;
        sequence = new TreeSet<Node>();
        // Nodes are copied into a fresh TreeSet, so later changes to the collection do not affect
        // this result, and nodes comparing equal collapse to one.
        if (collection != null)
            for (Node node : collection)
                sequence.add(node);
    }

    /**
     * Construct a <code>Result</code> from a string
     *
     * @param text The string being represented by an
     * <code>Result</code> object.
     */

    public Result(String text) {
        type = Type.STRING;
        // Null text is normalised to the empty string, which toBoolean then reports as false.
        if (text != null)
            this.text = text;
        else
            this.text = "";
    }

    /**
     * Construct a <code>Result</code> from a number
     *
     * @param number Any <code>double</code> value,
     * including <code>NaN</code>.
     */

    public Result(double number) {
        type = Type.NUMBER;
        // NaN is kept as is; toBoolean treats it as false and display(double) renders it as NaN.
        this.number = number;
    }

    /**
     * Construct a <code>Result</code> from a boolean.
     *
     * @param logical A <code>true</code> or
     * <code>false</code> value to be represented
     * by the <code>Result</code> object under
     * construction.
     */

    public Result(boolean logical) {
        type = Type.BOOLEAN;
        this.logical = logical;
    }

    // access functions

    /**
     * Return <code>true</code> if and only if the result
     * represents the null or empty sequence.
     *
     * @return <code>true</code> if the result
     * represents the null or empty sequence,
     * otherwise <code>false</code>.
     */

    public boolean isEmpty() {
        // Emptiness is about content, not type: strings, numbers and booleans are never empty,
        // even an empty string or 0.0.
        switch (type) {
            case UNION:
                if (union == null || union.isEmpty())
                    return true;
                // A union is empty only if every member is empty, checked recursively; e.g. a
                // union holding two empty sequences is empty.
                for (Result result : union)
                    if (!result.isEmpty())
                        return false;
                return true;
            case SEQUENCE:
                return (sequence == null || sequence.isEmpty());
            case NULL:
                return true;
            case STRING:
                return false;
            case NUMBER:
                return false;
            case BOOLEAN:
                return false;
            default:
                return false;
        }
    }

    /**
     * Access the type attribute.
     *
     * @return The type attribute.
     */

    public Type getType() {
        return type;
    }

    /**
     * Count the nodes in the
     * contained collection.
     *
     * @return The number of contained nodes,
     * if any, where text results are treated
     * as though they were their own nodes.
     */

    public int size() {
        // Empty results return 0 before the switch, so the UNION loop only runs on unions that
        // contain some content.
        if (isEmpty())
            return 0;
        switch (type) {
            case UNION:
                int size = 0;
                // Member sizes are summed recursively; a union of a 3-node sequence and a string
                // gives 3 + 1 = 4.
                for (Result result : union)
                    size = size + result.size();
                return size;
            case SEQUENCE:
                return sequence.size();
            case NULL:
                return 0;
            case STRING:
                return 1;
            case NUMBER:
                return 1;
            // A BOOLEAN result reaches this default and counts as 0.
            default:
                return 0;
        }
    }

    /**
     * Add a node to an already
     * constructed result.
     *
     * @param node The node to be added.
     */

    public void add(Node node) {
        if (node == null)
            return;
        // Only a SEQUENCE accepts nodes; on every other type, including the shared NULL instance,
        // the node is dropped without notice.
        switch (type) {
            case UNION:
                break;
            case SEQUENCE:
                sequence.add(node);
                break;
            case NULL:
                break;
            default:
                break;
        }
    }

    /**
     * Combine this object with a supplied object as a union.
     *
     * @param that The object to be combined.
     *
     * @return The result of combining this object
     * with the supplied object, possibly the object
     * upon which this method was invoked.
     */

    public Result union(Result that) {
        // Either side being empty short-circuits and returns the other operand itself, so the
        // result may be the argument object, or null if this is empty and the argument is null.
        if (this.isEmpty())
            return that;
        if (that == null || that.isEmpty())
            return this;
        // Dispatch is on the argument's type first, then on this result's type; branches that keep
        // this result add to it in place, so the caller's object can change.
        switch (that.type) {
            case UNION:
                switch (this.type) {
                    // Merging two unions flattens one level: the argument's non-empty members are
                    // appended to this union, not the argument itself.
                    case UNION:
                        // old object union a list
                        for (Result result : that.union)
                            if (!result.isEmpty())
                                this.union.add(result);
                        return this;
                    // A non-union receiver is wrapped with new Result(this), then the argument's
                    // non-empty members are appended to that new union.
                    default:
                        // new union
                        Result combination =
                            new Result(this);
                        for (Result result : that.union)
                            if (!result.isEmpty())
                                combination.union.add(result);
                        return combination;
                }
            case SEQUENCE:
                switch (this.type) {
                    case UNION:
                        // old object union a single item
                        this.union.add(that);
                        return this;
                    // Two sequences merge in place into this set, so nodes comparing equal appear
                    // once; e.g. {a,b} with {b,c} becomes {a,b,c}.
                    case SEQUENCE:
                        // combine two lists
                        for (Node node : that.sequence)
                            this.sequence.add(node);
                        return this;
                    // A string, number or boolean receiver is wrapped in a new union, and the
                    // sequence argument is added inside its own one-member union.
                    default:
                        // new object union a single item
                        // one level of decoration
                        Result combination = new Result(this);
                        combination.union.add(new Result(that));
                        return combination;
                }
            // A string, number or boolean argument is always wrapped in a one-member union before
            // being added; e.g. a sequence {a} united with the string x gives a union of [{a},
            // union[x]].
            default:
                switch (this.type) {
                    case UNION:
                        // old object union a single item
                        this.union.add(new Result(that));
                        return this;
                    default:
                        // new union
                        // one level of decoration
                        Result combination = new Result(this);
                        combination.union.add(new Result(that));
                        return combination;
                }
        }
    }

    /**
     * Access the union results.
     *
     * @return An empty list if this result is empty,
     * otherwise the union results, which are
     * <code>null</code> if the type of this object
     * is not <code>UNION</code>.
     */

    public ArrayList<Result> getUnion() {
        // An empty result of any type yields a fresh empty list; a non-empty result of another
        // type returns its null union field.
        if (isEmpty())
            return new ArrayList<Result>();
        else
            return union;
    }

    /**
     * Access the node sequence.
     *
     * @return The node sequence, or an empty set
     * if this object has no node sequence.
     */

    public NavigableSet<Node> getSequence() {
        // Returns the live set, so adding to it changes this result; the fresh set returned for
        // other types is detached.
        if (sequence == null)
            return new TreeSet<Node>();
        else
            return sequence;
    }

    // conversion functions

    /**
     * Convert a result to a string. For a union or a
     * sequence, only the first item is converted.
     *
     * @return The result in string form, or the empty
     * string if there is nothing to convert.
     */

    @Override
    public String toString() {
        switch (this.type) {
            case UNION:
                // Only the first member is converted, recursively; the rest are ignored.
                if (union == null || union.isEmpty())
                    return "";
                else
                    return union.get(0).toString();
            case SEQUENCE:
                // The first node in the set's ordering is used, through that node's own toString.
                if (sequence == null || sequence.isEmpty())
                    return "";
                else
                    return sequence.first().toString();
            case NULL:
                return "";
            case STRING:
                return text;
            case NUMBER:
                // Whole numbers drop their trailing .0, so 3.0 becomes 3 while 2.5 stays 2.5.
                return display(number);
            case BOOLEAN:
                return (logical ? "true" : "false");
            default:
                return "";
        }
    }

    /**
     * Construct a <code>Result</code> whose type is
     * <code>STRING</code>.
     *
     * @return If this result is already a
     * string result, this result; otherwise,
     * a new string result.
     */

    public Result toStringResult() {
        // A STRING result is returned as itself, not copied; every other type becomes a new STRING
        // via toString, e.g. NUMBER 7.0 gives the text 7.
        switch (this.type) {
            case STRING:
                return this;
            default:
                return new Result(this.toString());
        }
    }

    /**
     * Convert a result to a <code>double</code> numeric value.
     *
     * @return A numeric value for this object. Here is how
     * various forms are converted:
     *
     * <ul>
     *
     *   <li>A union or a sequence is converted to its string
     *       form, which is then parsed as a number.
     *
     *   <li>The null result is converted to <i>NaN</i>.
     *
     *   <li>A string is parsed as a number.
     *
     *   <li>False is converted to 0.0. True is converted
     *       to 1.0.
     *
     * </ul>
     *
     * <i>NaN</i> is returned if a string cannot be parsed.
     */

    public double toNumber() {
        switch (this.type) {
            case UNION:
                // convert the union to a single string value
                // and then convert that value to a number
                break;
            case SEQUENCE:
                break;
            case NULL:
                return Double.NaN;
            case STRING:
                try {
                    // Double.parseDouble ignores surrounding whitespace, so 12 with spaces around
                    // it gives 12.0; anything unparseable gives NaN.
                    return Double.parseDouble(text);
                }
                catch (Exception e) {
                    return Double.NaN;
                }
            case NUMBER:
                return number;
            case BOOLEAN:
                return (logical ? 1.0 : 0.0);
            default:
                return Double.NaN;
        }
        // Only UNION and SEQUENCE reach here, and their first-item text is parsed, so a sequence
        // whose first node prints as 42 gives 42.0 and an empty one gives NaN.
        try {
            return Double.parseDouble(this.toString());
        }
        catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Construct a <code>Result</code> whose type is
     * <code>NUMBER</code>.
     *
     * @return If this result is already a
     * numeric result, this result; otherwise,
     * a new numeric result.
     */

    public Result toNumberResult() {
        // NUMBER is returned as itself; others go through toNumber, so a non-numeric string gives
        // a NUMBER holding NaN.
        switch (this.type) {
            case NUMBER:
                return this;
            default:
                return new Result(this.toNumber());
        }
    }

    /**
     * Compute a boolean value that represents this
     * <code>Result</code> object.
     *
     * @return A boolean that represents this
     * result object. Here is how the various
     * cases are handled:
     *
     * <ul>
     *
     *   <li>if the union is non-null and non-empty,
     *       the result is true, otherwise, false.
     *
     *   <li>if the sequence is non-null and non-empty,
     *       the result is true, otherwise, false.
     *
     *   <li>if the result is the null result, then
     *       false.
     *
     *   <li>if the string is non-null and non-empty,
     *       then true, otherwise, false.
     *
     *   <li>if the number is not 0.0 and not NaN,
     *       then true, otherwise, false.
     *
     *   <li>if the boolean is true, then true,
     *       otherwise, false.
     *
     * </ul>
     */

    public boolean toBoolean() {
        switch (this.type) {
            case UNION:
                // Unlike isEmpty, this checks only that the member list is non-empty, so a union
                // whose members are all empty still counts as true.
                return (union != null && !union.isEmpty());
            case SEQUENCE:
                return (sequence != null && !sequence.isEmpty());
            case NULL:
                return false;
            case STRING:
                return (text != null && !text.isEmpty());
            case NUMBER:
                // 0.0 == -0.0 holds in Java, so negative zero also gives false.
                return (number != 0.0 && !Double.isNaN(number));
            case BOOLEAN:
                return logical;
            default:
                return false;
        }
    }

    /**
     * Construct a <code>Result</code> whose type is
     * <code>BOOLEAN</code>.
     *
     * @return If this result is already a
     * boolean result, this result; otherwise,
     * a new boolean result.
     */

    public Result toBooleanResult() {
        // BOOLEAN is returned as itself; every other type is wrapped from toBoolean.
        switch (this.type) {
            case BOOLEAN:
                return this;
            default:
                return new Result(this.toBoolean());
        }
    }

    /**
     * Convert the result to a Java object.
     *
     * @return If this result is a union or a sequence with
     * exactly one item, the conversion of that item; otherwise
     * a <code>List</code> of the conversions of each item.
     * If this result is the null result, then <code>null</code>.
     * If this result is a string, then the string. A
     * <code>Double</code> is returned for a numeric result and
     * a <code>Boolean</code> for a boolean result.
     */

    public Object toObject() {

        switch (this.type) {
            case UNION:
                // A union with one member unwraps to that member's object; otherwise a List is
                // built, empty for an empty union, and nested unions convert recursively, so lists
                // can nest.
                if (union == null)
                    return null;
                else
                if (union.size() == 1)
                    return union.get(0).toObject();
                else {
                    List list = new ArrayList();
                    for (Result result : this.union)
                        list.add(result.toObject());
                    return list;
                }
            case SEQUENCE:
                // A single node converts through Node.toObject; several nodes give a List in set
                // order, and an empty sequence gives an empty List.
                if (sequence == null)
                    return null;
                else
                if (sequence.size() == 1)
                    return sequence.first().toObject();
                else {
                    List list = new ArrayList();
                    for (Node node : this.sequence)
                        list.add(node.toObject());
                    return list;
                }
            case NULL:
                return null;
            case STRING:
                return text;
            case NUMBER:
                // Boxed, so callers can tell numbers and booleans apart by class.
                return new Double(number);
            case BOOLEAN:
                return new Boolean(logical);
            default:
                return null;
        }

    }

    /**
     * Returns the first <code>Element</code> in this result.
     *
     * @return If a first <code>Element</code> can be located,
     * that <code>Element</code>. Otherwise, <code>null</code>.
     * If this result is a union, return the <code>getFirstElement</code>
     * of the first result in the union that has one.
     */

    public Element getFirstElement()
        throws Exception {
        switch (this.type) {
            case UNION:
                // Depth-first over members in list order, returning the first Element found at any
                // depth.
                for (Result result : this.union) {
                    Element element = result.getFirstElement();
                    if (element != null)
                        return element;
                }
                // entire union searched unsuccessfully
                return null;
            case SEQUENCE:
                // Nodes are scanned in set order and non-Element nodes are skipped; the first
                // Element wins.
                for (Node node : this.sequence)
                    if (node instanceof Element)
                        return (Element)node;
                return null;
            default:
                return null;
        }
    }

    // name: display
    // args: none
    // rets: string
    // function: display an object; this is different than converting it to a string

    public String display() {
        // Starts the recursive display with no indentation; each nesting level adds two spaces.
        return display(new StringBuilder(),"").toString();
    }

    // this function is only called for union, sequence, null, string, number, and boolean
    // cases

    public StringBuilder display(
                           StringBuilder result,
                           String indent) {

        // Writes a header line at the current indent, then each member or node at the indent plus
        // two spaces, so the text mirrors the result's nesting; nodes render via Node.display.
        switch (type) {
            case UNION:
                result.append(indent).append("Result union with ");
                if (union == null || union.isEmpty())
                    result.append("no results.\n");
                else
                if (union.size() == 1) {
                    result.append("a single result:\n");
                    union.get(0).display(result,indent+"  ");
                }
                else {
                    result.append(union.size()).append(" results:\n");
                    for (Result item : union) {
                        item.display(result,indent+"  ");
                    }
                }
                return result;
            case SEQUENCE:
                result.append(indent).append("Node sequence with ");
                if (sequence == null || sequence.isEmpty())
                    result.append("no nodes.\n");
                else
                if (sequence.size() == 1) {
                    result.append("a single node:\n");
                    sequence.first().display(result,indent+"  ");
                }
                else {
                    result.append(sequence.size()).append(" nodes:\n");
                    for (Node node : sequence) {
                        node.display(result,indent+"  ");
                    }
                }
                return result;
            case NULL:
                result.append(indent).append("Null result\n");
                return result;
            case STRING:
                result.append(indent).append("Text result with value: ").append(text).append("\n");
                return result;
            case NUMBER:
                // The raw double is appended here, so 3.0 shows as 3.0, unlike toString which
                // gives 3.
                result.append(indent).append("Numeric result with value: ").
                         append(number).append("\n");
                return result;
            case BOOLEAN:
                result.append(indent).append("Boolean result with value: ").
                         append(logical).append("\n");
                return result;
            default:
                return result;
        }

    }

    /**
     * Serialize a result for display, with nodes
     * in their serialized form.
     *
     * @return The serialization of this
     * result object.
     */

    public String displayAsDocument() {
        StringBuilder result = new StringBuilder();
        this.displayAsDocument(result,"");
        return result.toString();
    }

    // this function is only called for union, sequence, null, string, number, and boolean
    // cases

    public StringBuilder displayAsDocument(
                           StringBuilder result,
                           String indent) {

        // Unlike display, headers are not prefixed with the indent and the empty-union and
        // empty-sequence lines end without a newline; the indent passes only to nested members and
        // to Node.serialize.
        switch (type) {
            case UNION:
                result.append("Result union with ");
                if (union == null || union.isEmpty())
                    result.append("no results.");
                else
                if (union.size() == 1) {
                    result.append("a single result:\n");
                    union.get(0).displayAsDocument(result,indent+"  ");
                }
                else {
                    result.append(union.size()).append(" results:\n");
                    for (Result item : union) {
                        item.displayAsDocument(result,indent+"  ");
                    }
                }
                return result;
            case SEQUENCE:
                result.append("Node sequence with ");
                if (sequence == null || sequence.isEmpty())
                    result.append("no nodes.");
                else
                if (sequence.size() == 1) {
                    result.append("a single node:\n");
                    // Nodes are written in their serialized document form rather than the view
                    // that display produces.
                    sequence.first().serialize(result,indent+"  ");
                }
                else {
                    result.append(sequence.size()).append(" nodes:\n");
                    for (Node node : sequence) {
                        node.serialize(result,indent+"  ");
                    }
                }
                return result;
            case NULL:
                result.append("Null result\n");
                return result;
            case STRING:
                result.append("Text result with value: ").append(text).append("\n");
                return result;
            case NUMBER:
                result.append("Numeric result with value: ").
                         append(number).append("\n");
                return result;
            case BOOLEAN:
                result.append("Boolean result with value: ").
                         append(logical).append("\n");
                return result;
            default:
                return result;
        }

    }

    /**
     * An auxilliary function to display a double as an integer
     * if it has no fractional part.
     *
     * @param value The double to be displayed.
     *
     * @return The double, as display without a trailing
     * decimal point and zero value. No value other than those
     * with zero as the decimal value are displayed in this
     * fashion.
     */

    public static String display(double value) {
        // Works on Double.toString text: 100.0 gives 100 and -0.0 gives 0, while 2.5, NaN and
        // 1.0E10 keep their form because they do not end in .0.
        String string = Double.toString(value);
        int length = string.length();
        if (string.endsWith(".0")) {
            // Both zeros are special-cased so that negative zero prints as 0 rather than -0.
            if (string.equals("0.0"))
                return "0";
            else
            if (string.equals("-0.0"))
                return "0";
            else
                return string.substring(0,length-2);
        }
        return string;
    }

}
