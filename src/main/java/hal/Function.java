package hal;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;

import ldom.Attribute;
import ldom.Node;

import parse.ParseNode;

/**
 * Dispatches on the function name and the parse node's child count. A call's children are the
 * name, "(", the arguments separated by commas, and ")". So no arguments gives 3 children, one
 * gives 4, two give 6 and three give 8. Argument k sits at child 2k.
 */
public class Function {

/**************************************\
    * We implement the XPath core function library, but with weaker restrictions:
    * we handle functions as is convenient and not according to the formal XPath argument classification,
    * and we treat last and position like other functions, even though we supply their values during path navigation.
*
* Because most functions map directly onto features of Java and our Result class,
* their implementation is a completely straightforward case analysis coded as a switch statement.
*
* The exceptions (concat and translate) we implement manually.
\**************************************/

    /*
     * Determine the value of the core function call in the given parse tree node in node-set context,
     * with contextNode as the context node and the context position being the given position and last the context size.
     * We generate and log any errors on the supplied logger.
     */
    public static Result call (ParseNode expr, Node contextNode, int position, int last, Logger logger) {
        String funcName = expr.getContent();
        // Arity checks compare this child count, not an argument count. Three children means no
        // arguments and four means one.
        int childCount = expr.getChildCount();
        switch (funcName) {
            case "last":
                // Last and position take no arguments. Their values come from the caller's
                // parameters, so they are only meaningful where the caller supplied a real context
                // size and position.
                if (childCount == 3) {
                    // We don't call eval, whose code is reached with parse tree expressions.
                    // The context position and last were passed in directly from path navigation.
                    return new Result(last);
                } else return error(expr, contextNode, "Wrong number of arguments in call to last function.");
            case "position":
                if (childCount == 3) {
                    return new Result(position);
                } else return error(expr, contextNode, "Wrong number of arguments in call to position function.");
            case "count":
                // Count returns the size of a union or a node sequence. Any other result type,
                // including a single value, counts as zero.
                if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    switch (result.getType()) {
                        case UNION:
                        case SEQUENCE:
                            return new Result(result.size());
                        default:
                            return new Result(0);
                    }
                } else return error(expr, contextNode, "Wrong number of arguments in call to count function.");
            case "id":
                return error(expr, contextNode, "The id function is not supported.");
            case "local-name":
                // The context node's local name is computed before the arity check. It is also the
                // fallback when the one-argument form yields no node sequence or an empty one.
                String localname = getLocalName(contextNode.getQName());
                if (childCount == 3) {
                    return new Result(localname != null ? localname : "");
                } else if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    switch (result.getType()) {
                        case SEQUENCE:
                            // Only the first node in the set's order is used, matching XPath's use
                            // of the first node in document order, provided Node's ordering
                            // follows the document.
                            NavigableSet<Node> nodeSet = result.getSequence();
                            if (!nodeSet.isEmpty())
                                localname = getLocalName(nodeSet.first().getQName());
                            break;
                    }
                    return new Result(localname != null ? localname : "");
                } else return error(expr, contextNode, "Wrong number of arguments in call to local-name function.");
            case "namespace-uri":
                if (childCount == 3) {
                    String nsURI = contextNode.getURI();
                    return new Result(nsURI != null ? nsURI : "");
                } else if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    // With an argument that is not a node sequence, or an empty one, this falls
                    // back to the context node's URI rather than returning the empty string.
                    String nsURI = contextNode.getURI();
                    switch (result.getType()) {
                        case SEQUENCE:
                            NavigableSet<Node> nodeSet = result.getSequence();
                            if (!nodeSet.isEmpty())
                                nsURI = nodeSet.first().getURI();
                            break;
                    }
                    return new Result(nsURI != null ? nsURI : "");
                } else return error(expr, contextNode, "Wrong number of arguments in call to namespace-uri function.");
            case "name":
                if (childCount == 3) {
                    String qname = contextNode.getQName();
                    return new Result(qname != null ? qname : "");
                } else if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    // Same fallback as namespace-uri. A non-sequence or empty argument yields the
                    // context node's own qualified name.
                    String qname = contextNode.getQName();
                    switch (result.getType()) {
                        case SEQUENCE:
                            NavigableSet<Node> nodeSet = result.getSequence();
                            if (!nodeSet.isEmpty())
                                qname = nodeSet.first().getQName();
                            break;
                    }
                    return new Result(qname != null ? qname : "");
                } else return error(expr, contextNode, "Wrong number of arguments in call to name function.");
            case "string":
                if (childCount == 3) {
                    return new Result(contextNode.toString());
                } else if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2), contextNode, position, last, logger);
                    return result.toStringResult();
                } else return error(expr, contextNode, "Wrong number of arguments in call to string function.");
            case "concat":
                // Concat requires at least two arguments, which is 6 children. With n arguments
                // the last argument is child 2n and the closing parenthesis is child 2n+1.
                if (childCount >= 6) {
                    StringBuilder concatenation = new StringBuilder();
                    // For example, concat(a,b,c) has 8 children, and the loop reads children 2, 4
                    // and 6.
                    for (int tchild = 2; tchild < childCount; tchild += 2) { // every other argument, skipping the commas
                        Result result = Evaluator.eval(expr.getChild(tchild),contextNode,position,last,logger);
                        concatenation.append(result.toString());
                    }
                    return new Result(concatenation.toString());
                } else return error(expr, contextNode, "Wrong number of arguments in call to concat function.");
            case "starts-with":
                if (childCount == 6) {
                    // Both operands are converted with toString before the try block. Any
                    // exception from evaluation itself therefore escapes this case, and only a
                    // null string reaching startsWith is turned into false.
                    String string1 = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    String string2 = Evaluator.eval(expr.getChild(4),contextNode,position,last,logger).toString();
                    try {
                        return new Result(string1.startsWith(string2));
                    }
                    catch (Exception ex) {
                        // strings might be null, and that's an error -- here I deviate from the XPath spec by returning false, not null
                        return new Result(false);
                    }
                } else return error(expr, contextNode, "Wrong number of arguments in call to starts-with function.");
            case "contains":
                if (childCount == 6) {
                    String string1 = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    String string2 = Evaluator.eval(expr.getChild(4),contextNode,position,last,logger).toString();
                    // A null operand yields false here by an explicit test rather than by catching
                    // an exception.
                    if (string1 != null && string2 != null)
                        return new Result(string1.contains(string2));
                    else return new Result(false);
                } else return error(expr, contextNode, "Wrong number of arguments in call to contains function.");
            case "substring-after":
                if (childCount == 6) {
                    String string1 = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    String string2 = Evaluator.eval(expr.getChild(4),contextNode,position,last,logger).toString();
                    try {
                        // Only the first occurrence of string2 counts. An empty string2 matches at
                        // 0, so substring-after returns all of string1 and substring-before
                        // returns "".
                        int sub = string1.indexOf(string2);
                        if (sub < 0) return new Result("");
                        else return new Result(string1.substring(sub + string2.length()));
                    }
                    catch (Exception ex) {
                        // strings might be null, and that's an error -- here I do not match XPath: I return an empty string, not null
                        return new Result("");
                    }
                } else return error(expr, contextNode, "Wrong number of arguments in call to substring-after function.");
            case "substring-before":
                if (childCount == 6) {
                    String string1 = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    String string2 = Evaluator.eval(expr.getChild(4),contextNode,position,last,logger).toString();
                    try {
                        int sub = string1.indexOf(string2);
                        if (sub < 0) return new Result("");
                        else return new Result(string1.substring(0,sub));
                    }
                    catch (Exception ex) {
                        // strings might be null, and that's an error -- here I do not match XPath: I return an empty string, not null
                        return new Result("");
                    }
                } else return error(expr, contextNode, "Wrong number of arguments in call to substring-before function.");
            case "substring":
                if (childCount == 6) {
                    try {
                        // Unlike XPath, the start here is a 0-based index. substring("abcde", 2)
                        // returns "cde", not "bcde".
                        String string = Evaluator.eval(expr.getChild(2), contextNode, position, last, logger).toString();
                        // XPath spec says to round both parameters first, but not explicitly that zero should be treated as 1
                        int startIndex = (int) Math.round(Evaluator.eval(expr.getChild(4),contextNode,position,last,logger).toNumber());
                        // A rounded start of 0 or less returns the whole string. A start at or
                        // past the length returns "".
                        if (startIndex <= 0) return new Result(string);
                        else if (startIndex >= string.length()) return new Result("");
                        else return new Result(string.substring(startIndex));
                    } catch (Exception e) {
                        // we have to assume there was an error because a literal reference is null
                        return error(expr, contextNode, "Invalid arguments in call to substring function due to: " + e);
                    }
                } else if (childCount == 8) {
                    try {
                        String string = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                        // XPath spec says to round both parameters first, but not explicitly that zero should be treated as 1
                        int startIndex = (int) Math.round(Evaluator.eval(expr.getChild(4),contextNode,position,last,logger).toNumber());
                        // A negative or zero start is clamped to 0, so substring("abcde", -2, 2)
                        // yields "ab". The third argument is the length, as in XPath.
                        if (startIndex <= 0) startIndex = 0;
                        if (startIndex >= string.length()) return new Result("");
                        int endIndex = startIndex + (int) Math.round(Evaluator.eval(expr.getChild(6),contextNode,position,last,logger).toNumber());
                        // an empty range gives the empty string
                        if (endIndex <= startIndex) return new Result("");
                        else if (endIndex > string.length()) endIndex = string.length();
                        return new Result(string.substring(startIndex,endIndex));
                    } catch (Exception e) {
                        // we have to assume there was an error because a literal reference is null
                        return error(expr, contextNode, "Invalid arguments in call to substring function due to: " + e);
                    }
                } else return error(expr, contextNode, "Wrong number of arguments in call to substring function.");
            case "string-length":
                if (childCount == 3) {
                    // With no argument, the context node's string form is measured. The length is
                    // in UTF-16 code units.
                    return new Result(contextNode.toString().length());
                } else if (childCount == 4) {
                    String string = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    return new Result(string.length());
                } else return error(expr, contextNode, "Wrong number of arguments in call to string-length function.");
            case "normalize-space":
                if (childCount == 3) {
                    // Runs of whitespace collapse to one space and the ends are trimmed. For
                    // example, "  a \n b " becomes "a b".
                    return new Result(contextNode.toString().replaceAll("\\s+"," ").trim());
                } else if (childCount == 4) {
                    String string = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    return new Result(string.replaceAll("\\s+"," ").trim());
                } else return error(expr, contextNode, "Wrong number of arguments in call to normalize-space function.");
            case "translate":
                if (childCount == 8) {
                    String string = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    String string1 = Evaluator.eval(expr.getChild(4),contextNode,position,last,logger).toString();
                    String string2 = Evaluator.eval(expr.getChild(6),contextNode,position,last,logger).toString();
                    return new Result(translate(string,string1,string2));
                } else return error(expr, contextNode, "Wrong number of arguments in call to translate function.");
            case "boolean":
                if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    return result.toBooleanResult();
                } else return error(expr, contextNode, "Wrong number of arguments in call to boolean function.");
            case "not":
                if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    return new Result(!result.toBoolean());
                } else return error(expr, contextNode, "Wrong number of arguments in call to not function.");
            case "true":
                if (childCount == 3) {
                    return new Result(true);
                } else return error(expr, contextNode, "Wrong number of arguments in call to true function.");
            case "false":
                if (childCount == 3) {
                    return new Result(false);
                } else return error(expr, contextNode, "Wrong number of arguments in call to false function.");
            case "lang":
                if (childCount == 4) {
                    String string = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger).toString();
                    // Walks from the context node up through its ancestors until it finds an
                    // xml:lang attribute.
                    for (Node node = contextNode; node != null; node = node.getParent()) {
                        Attribute attribute = node.getAttribute("xml:lang");
                        if (attribute != null) {
                            String lang = attribute.toString();
                            if (lang != null) {
                                // Matches case-insensitively either on the whole value or on the
                                // part before the first dash. For example, "en-US" matches "en"
                                // and "EN-us", but "en" does not match "en-US".
                                if (lang.equalsIgnoreCase(string))
                                    return new Result(true);
                                int dash = lang.indexOf('-');
                                if (dash >= 0) {
                                    lang = lang.substring(0,dash);
                                    if (lang.equalsIgnoreCase(string)) return new Result(true);
                                }
                            }
                            return new Result(false); // stop at the nearest xml:lang attribute in the ancestor chain
                        }
                    }
                    return new Result(false); // no xml:lang attribute in ancestor chain
                } else return error(expr, contextNode, "Wrong number of arguments in call to lang function.");
            case "number":
                if (childCount == 3) {
                    return new Result(contextNode.toNumber());
                } else if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    return result.toNumberResult();
                } else return error(expr, contextNode, "Wrong number of arguments in call to number function.");
            // Union members are summed through their own numeric value. Sequence nodes are each
            // wrapped in a Result first.
            case "sum": // unions as well as node sequences are summed; anything else gives zero
                if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    double total = 0;
                    switch (result.getType()) {
                        case UNION:
                            for (Result r : result.getUnion()) total += r.toNumber();
                            return new Result(total);
                        case SEQUENCE:
                            for (Node n : result.getSequence()) total += new Result(n).toNumber(); // this handles nodes as well as attributes
                            return new Result(total);
                        default:
                            return new Result(0);
                    }
                } else return error(expr, contextNode, "Wrong number of arguments in call to sum function.");
            case "floor":
                if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    double value = result.toNumber();
                    return new Result(Math.floor(value));
                } else return error(expr, contextNode, "Wrong number of arguments in call to floor function.");
            case "ceiling":
                if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    double value = result.toNumber();
                    return new Result(Math.ceil(value));
                } else return error(expr, contextNode, "Wrong number of arguments in call to ceiling function.");
            case "round":
                if (childCount == 4) {
                    Result result = Evaluator.eval(expr.getChild(2),contextNode,position,last,logger);
                    double value = result.toNumber();
                    // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2. It returns a
                    // long, so the Result built here comes from a long rather than a double.
                    return new Result(Math.round(value));
                } else return error(expr, contextNode, "Wrong number of arguments in call to round function.");
            default:
                // Unknown names, and id above, are logged through the context node and produce the
                // null Result instead of throwing.
                return error(expr, contextNode, "Unknown function "+funcName);
        }
    }

    // given qname, return localname, that is, the part after the first colon, or the whole name if there is no colon
    private static String getLocalName (String qname) {
        if (qname == null) return null;
        int ix = qname.indexOf(':');
        if (ix < 0) return qname;
        else return qname.substring(ix+1);
    }

    /**
     * Each character of orig that appears in s1 is replaced by the character at the same position
     * in s2. It is dropped if s2 is shorter. Other characters are copied unchanged.
     */
    public static String translate (String orig, String s1, String s2) {
        // a lot of these special treatments are described in the XPath spec, but I'm ignoring them for now
        if (orig == null || orig.isEmpty()) return "";
        if (s1 == null || s1.isEmpty()) return orig;
        if (s2 == null) s2 = "";
        // The map stores null for characters of s1 that have no partner in s2. containsKey then
        // tells "delete" apart from "not mapped".
        Map<Character,Character> map = new HashMap<>();
        char[] b1 = s1.toCharArray();
        char[] b2 = s2.toCharArray();
        // For example, with s1 "aa" and s2 "xy", the pair at index 0 is written last, so 'a' maps
        // to 'x'.
        for (int i = b1.length-1; i >= 0; i--) { // iterating backwards lets the first occurrence of a repeated character win
            if (i < b2.length) map.put(b1[i],b2[i]);
            else map.put(b1[i],null);
        }
        char[] b0 = orig.toCharArray();
        // The output can only shrink, because each input character yields at most one output
        // character. Sizing the array to the input therefore always suffices.
        char[] bfinal = new char[b0.length];
        int final_ix = 0;
        for (int i0 = 0; i0 < b0.length; i0++) {
            Character ch0 = b0[i0];
            if (map.containsKey(ch0)) {
                Character ch2 = map.get(ch0);
                if (ch2 != null) {
                    bfinal[final_ix] = ch2;
                    ++final_ix;
                }
            }
            else {
                bfinal[final_ix] = ch0;
                ++final_ix;
            }
        }
        // Only the filled prefix is returned. For example, translate("abc","b","") keeps 2 of 3
        // slots and gives "ac".
        return new String(bfinal,0,final_ix);
    }

    // Print an error message on the logger and return a null Result.
    public static Result error (ParseNode expr, Node contextNode, String message) {
        contextNode.reportError(expr,message); // this is a call on the same named function specialized for parse nodes
        return Result.NULL;
    }

}
