package parse;

import hal.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class represents the nodes of a parse tree converted from an ANTLR
 * parse tree.
 */

public class ParseNode implements Iterable<ParseNode>
{
    //  The parent of this node, if any
    
    private ParseNode parent = null;

    //  The children of this node

    private ParseNode[] children = null;
    
    //  The ANTLR rule index of this node, or one of the special codes given below
    
    private int ruleIndex = -1;
    
    //  The class of this node (a rule node class, an error node class, a terminal
    //  node class, etc.)
    
    private Class<? extends ParseTree> ruleClass = null;
    
    //  The production number of this rule
    
    private int production = -1;
    
    //  The content of a node: The token text for a terminal node, the error
    //  text for an error node, or the content field of a rule node

    private String content = "";
    
    //  An field indicating the type of constraint expression this node represents,
    //  or null if it does not represent a constraint expression.
    
    private String constraintType = null;
    
    //  The logger receiving error messages; it is kept at the root of the
    //  parse tree.
    
    private Logger logger = null;
    
    //  Special codes for the ruleIndex
    
    static private final int ANTLR_RULE_NODE = -3;
    /**
     * Real ANTLR rule indices are never negative, so these codes cannot clash with them.
     */
    static private final int ANTLR_ERROR_NODE = -2;
    static private final int ANTLR_TERMINAL_NODE = -1;
    
    /**
     * Create an empty node with room for a single child.
     */
    
    public ParseNode()
    {
        //  Initialize the fields
        
        parent = null;
        ruleIndex = -1;
        ruleClass = null;
        production = -1;
        content = "";
        // Unlike the field default and the private constructor's usual null, this sets the
        // constraint type to an empty string.
        constraintType = "";
        // One slot is enough for the holder node that convert() fills at position 0.
        children = new ParseNode[1];
    }
    
    /**
     * Construct an empty node with no children, but reserving space for
     * the given number of children.
     * 
     * @param parent the parent of this node
     * @param ruleClass the class of the ANTLR node
     * @param ruleIndex the rule number for this node
     * @param production the production for this node
     * @param content the content for this node
     * @param constraintType the constraint type for this node
     * @param size the number of children to reserve space for
     */
    
    private ParseNode(ParseNode parent, Class<? extends ParseTree> ruleClass,
        int ruleIndex, int production, String content, String constraintType,
        int size)
    {
        this.parent = parent;
        this.ruleIndex = ruleIndex;
        this.ruleClass = ruleClass;
        this.production = production;
        this.content = content;
        this.constraintType = constraintType;
        children = new ParseNode[size];
    }
    
    /**
     * Convert an ANTLR parse tree to a ParseNode.
     * 
     * @param tree the ANTLR parse tree to convert
     * @return a ParseNode with the same structure as the ANTLR tree
     */
    
    static public ParseNode convert(ParseTree tree)
    {
        // The holder gives the converted root a parent, so errors reported during conversion
        // collect in the holder's logger.
        ParseNode temporaryRoot = new ParseNode();
        temporaryRoot.convert(tree, 0);
        ParseNode root = temporaryRoot.get(0);
        // Detach the real root so that getRoot() stops at it rather than at the holder.
        root.parent = null;
        // Move the errors gathered on the holder to the real root.
        root.setLogger(temporaryRoot.logger);
        return root;
    }
    
    /**
     * Convert a subtree rooted at a node in the ANTLR parse tree to a
     * ParseNode in place.
     * 
     * @param currentNode the current position in the ANTLR parse tree
     * @param position an index of this position in its parent
     */

    private void convert(ParseTree currentNode, int position)
    {
        //  Get fields that will differ for the different kinds of nodes
        
        int ruleIndex = ANTLR_RULE_NODE;
        int production = -1;
        String content = "";
        String constraintType = null;
        
        if (currentNode instanceof RuleNode)
        {
            //  The parse nodes we are using are used across different grammars, so
            //  the getRuleIndex methods cannot be assumed to exist, so Java
            //  reflection is used here
            
            Integer intvalue = Parser.getIntMethodValue(currentNode, "getRuleIndex");
            // Null means the node has no usable getRuleIndex; such a node is later removed from
            // its parent and reported as an unknown syntax error.
            if (intvalue == null)
            {
                ruleIndex = ANTLR_RULE_NODE;
            }
            else
            {
                ruleIndex = intvalue;
            }
            intvalue = Parser.getIntFieldValue(currentNode, "production");
            if (intvalue == null)
            {
                // A rule node without a production field gets 0, while terminal and error nodes
                // keep -1.
                production = 0;
            }
            else
            {
                production = intvalue;
            }
            // These stay null when the node class has no such public field.
            content = Parser.getStringFieldValue(currentNode, "content");
            constraintType = Parser.getStringFieldValue(currentNode, "constraintType");
        }
        else if (currentNode instanceof ErrorNode)
        {
            ruleIndex = ANTLR_ERROR_NODE;
            content = currentNode.getText();
        }
        else if (currentNode instanceof TerminalNode)
        {
            ruleIndex = ANTLR_TERMINAL_NODE;
            content = getTerminalTextANTLR(currentNode);
        }
        else
        {
            ruleIndex = ANTLR_RULE_NODE;
        }
        
        //  Add a node to the parse tree and make it the current node
        
        int numberOfChildren = currentNode.getChildCount();
        // Space is reserved for every ANTLR child; removed entries are compacted away below.
        ParseNode newChild = new ParseNode(this, currentNode.getClass(),
            ruleIndex, production, content, constraintType, numberOfChildren);
        children[position] = newChild;
        
        //  Recursively convert the children of the ANTLR node
        
        for (int i=0; i<numberOfChildren; i++)
        {
            // Children are converted before they are filtered, so errors deeper in the tree are
            // reported before those at this level.
            newChild.convert(currentNode.getChild(i), i);
        }
        
        //  Eliminate error nodes and rule nodes with no rule index,
        //  reporting a syntax error for them
        
        int newLength = 0;
        String errorMessage = null;
        
        for (int i=0; i<numberOfChildren; i++)
        {
            //  Error really means a rule node with no rule index or an error node
            
            ParseNode child = newChild.getChild(i);
            // Consecutive error nodes are joined into one message, which is reported when a
            // non-error child follows or at the end. For children error "x", error "y", rule, one
            // message ending in " x y" is reported.
            switch (child.getRuleIndex())
            {
                case ANTLR_ERROR_NODE:
                {
                    if (errorMessage == null)
                    {
                        errorMessage =
                            "Syntax error: The parser could not recognize the following:";
                    }
                    errorMessage = errorMessage + " " + child.getContent();
                    newChild.children[i] = null;
                    break;
                }
                case ANTLR_RULE_NODE:
                {
                    // Report any pending error run first so messages keep the order of the input.
                    if (errorMessage != null)
                    {
                        reportError(errorMessage);
                        errorMessage = null;
                    }
                    reportError("Syntax error: Unknown cause");
                    newChild.children[i] = null;
                    break;
                }
                default:
                {
                    if (errorMessage != null)
                    {
                        reportError(errorMessage);
                        errorMessage = null;
                    }
                    newLength++;
                    break;
                }
            }
        }
        
        if (errorMessage != null)
        {
            reportError(errorMessage);
        }
        
        // Compaction keeps the surviving children in their original order.
        if (newLength != numberOfChildren)
        {
            ParseNode[] newChildren = new ParseNode[newLength];
            int newPosition = 0;
            for (int i=0; i<numberOfChildren; i++)
            {
                if (newChild.children[i] != null && newPosition < newLength)
                {
                    newChildren[newPosition] = newChild.children[i];
                    newPosition++;
                }
            }
            newChild.children = newChildren;
        }
    }
    
    /**
     * Print an ANTLR parse tree.
     * 
     * @param tree an ANTLR parse tree
     * @return a string representation of the parse tree
     */
    
    static public String displayANTLR(ParseTree tree)
    {
        StringBuilder stringRep = new StringBuilder();
        displayANTLR(stringRep, tree, 0);
        return stringRep.toString();
    }
    
    /**
     * Print an ANTLR parse tree to the given string buffer.
     * 
     * @param stringRep the string buffer to build up
     * @param node the current node in the parse tree
     * @param depth the depth of the current node in the parse tree
     */
    
    static private void displayANTLR(StringBuilder stringRep, ParseTree node,
        int depth)
    {
        //  Indent 2 spaces for each level
        
        for (int i = 0; i < depth; i++)
        {
            stringRep.append("  ");
        }
        
        //  Add information about the node
        
        stringRep.append(node.getClass().getName());
        int ruleIndex = ANTLR_RULE_NODE;
        int production = -1;
        String content = "";
        String constraintType = null;
        if (node instanceof RuleNode)
        {
            Integer intvalue = Parser.getIntMethodValue(node, "getRuleIndex");
            if (intvalue == null)
            {
                ruleIndex = ANTLR_RULE_NODE;
            }
            else
            {
                ruleIndex = intvalue;
            }
            intvalue = Parser.getIntFieldValue(node, "production");
            if (intvalue == null)
            {
                production = 0;
            }
            else
            {
                production = intvalue;
            }
            content = Parser.getStringFieldValue(node, "content");
            constraintType = Parser.getStringFieldValue(node, "constraintType");
            stringRep.append(' ').append(ruleIndex).append('.').
                append(production).append(" \"").append(content).append("\" [").
                    append(constraintType).append(']');
        }
        else if (node instanceof ErrorNode)
        {
            ruleIndex = ANTLR_ERROR_NODE;
            content = node.getText();
            stringRep.append(" error \"").append(content).append('"');
        }
        else if (node instanceof TerminalNode)
        {
            ruleIndex = ANTLR_TERMINAL_NODE;
            content = getTerminalTextANTLR(node);
            stringRep.append(" terminal ").append(content);
        }
        else
        {
            stringRep.append(" unknown");
        }
        stringRep.append('\n');
        
        //  Print descriptions of the children
        
        int numberOfChildren = node.getChildCount();
        for (int i=0; i<numberOfChildren; i++)
        {
            displayANTLR(stringRep, node.getChild(i), depth+1);
        }
    }
    
    /**
     * Get the text representation of a terminal node appearing in an
     * ANTLR parse tree.
     * 
     * @param node the parse node in the ANTLR parse tree
     * @return the content of the node
     */
    
    static private String getTerminalTextANTLR(ParseTree node)
    {
        try
        {
            if (!(node instanceof TerminalNode)) return "";
            Token token = ((TerminalNode)node).getSymbol();
            if (token == null) return "";
            String text = token.getText();
            if (text == null) return "";
            return text;
        }
        catch (Exception e)
        {
            return e.toString();
        }
    }
    
    /**
     * Get the root of the parse tree to which this parse node belongs.
     *
     * @return the root of the containing parse tree
     */

    public ParseNode getRoot()
    {
        //  If no parent, this node is the root
        
        if (parent == null)
        {
            return this;
        }
        
        //  Follow the chain up to the root; if this does not finish after
        //  a fixed number of steps, consider the tree to be malformed
        
        ParseNode node = this;
        // The step bound stops a parent cycle from looping forever; in that case the last node
        // visited is returned.
        for (int i=0; i<100000; i++)
        {
            if (node.parent == null)
            {
                return node;
            }
            node = node.parent;
        }
        return node;
    }
    
    /**
     * Eliminate this node from a parse tree, replacing it in its parent
     * with its first child, as an after-the-fact simplification
     * after processing a production with a single symbol on the right side.
     * <p>
     * The method is meant for an internal node with a single child.
     * 
     * @return true if the operation succeeded
     */
    
    public boolean eliminateLevel()
    {
        ParseNode parent = getParent();
        // Only the first child takes this node's place, and any other children are dropped with
        // it. The operation fails for a root or a childless node.
        ParseNode child = getChild(0);
        if (parent != null && child != null)
        {
            for (int i=0; i<parent.children.length; i++)
            {
                if (parent.children[i] == this)
                {
                    parent.children[i] = child;
                    child.parent = parent;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Report an error condition at this node.
     * 
     * @param message the error message
     */

    public void reportError(String message)
    {
        ParseNode root = getRoot();
        // The logger is created on first use and always kept at the root.
        if (root.logger == null) root.logger = new Logger();
        root.logger.reportError(message);
    }
    
    /**
     * Set the logger associated with this node.  The logger is kept at the
     * root of the parse tree; messages already logged there are merged into
     * the new logger.
     * 
     * @param logger the logger to receive error messages
     */
    
    public void setLogger(Logger logger)
    {
        if (logger == null) return;
        ParseNode root = getRoot();
        // Messages already held at the root are merged into the new logger so none are lost when
        // it is replaced.
        if (root.logger != null && root.logger != logger)
        {
            logger.merge(root.logger);
        }
        root.logger = logger;
    }
    
    /**
     * Check whether this parse tree has recorded any errors.
     * 
     * @return true if an error has occurred
     */
    
    public boolean errorOccurred()
    {
    	ParseNode root = getRoot();
        if (root.logger == null) return false;
        return root.logger.errorOccurred();
    }
    
    /**
     * Get the logger.
     * 
     * @return the logger for this parse node
     */
    
    public Logger getLogger()
    {
        // This returns only this node's own field, which is normally set only at the root, unlike
        // reportError and errorOccurred, which go to the root. errorIterator reads the same field.
        return logger;
    }
    
    /**
     * An iterator over errors that occurred at this parse node.
     * 
     * @return an iterator over errors
     */
    
    public Iterator<String> errorIterator()
    {
    	if (logger == null)
    	{
    		return Collections.<String>emptyList().iterator();
    	}
        return logger.iterator();
    }
    
    /**
     * Get the parent of this node.
     * 
     * @return the parent node
     */
    
    public ParseNode getParent()
    {
        return parent;
    }
    
    /**
     * Get the rule index of this node.
     * 
     * @return the rule index
     */
    
    public int getRuleIndex()
    {
        return ruleIndex;
    }
    
    /**
     * Get the production number for this node (only valid for rule nodes).
     * 
     * @return the production number, or -1 if not a rule node
     */
    
    public int getProduction()
    {
        return production;
    }
    
    /**
     * Get the content of this node.
     * 
     * @return the content of this node
     */
    
    public String getContent()
    {
        return content;
    }
    
    /**
     * Get the constraint type of this node.
     * 
     * @return the constraint type of this node
     */
    
    public String getConstraintType()
    {
        return constraintType;
    }

    /**
     * Get the number of children for this node.
     * 
     * @return the number of children for this node
     */
    
    public int size()
    {
        return (children == null ? 0 : children.length);
    }
    
    /**
     * Get the number of children for this node.
     * 
     * @return the number of children for this node
     */
    
    public int getChildCount()
    {
        return (children == null ? 0 : children.length);
    }
    
    /**
     * Get child i.
     *
     * @return child i, or null if there is none
     */
    
    public ParseNode getChild(int i)
    {
        return get(i);
    }
    
    /**
     * Get child i.
     *
     * @return child i, or null if there is none
     */
    
    public ParseNode get(int i)
    {
        if (children == null || i < 0 || i >= children.length)
        {
            return null;
        }
        return children[i];
    }

    /**
     * Iterate over the children of this node.
     *
     * @return an iterator over the child nodes
     */

    public Iterator<ParseNode> iterator()
    {
    	if (children == null)
    	{
    		return Collections.<ParseNode>emptyList().iterator();
    	}
        return Arrays.asList(children).iterator();
    }

    /**
     * Return a brief string summary of this node.
     *
     * @return a brief string summary of this node
     */

    public String toString()
    {
        switch (ruleIndex)
        {
            // These cases are the special rule index codes.
            case ANTLR_RULE_NODE:
            {
                return "Rule node with no rule index";
            }
            case ANTLR_ERROR_NODE:
            {
                return "Error node with message: " + content;
            }
            case ANTLR_TERMINAL_NODE:
            {
                return "Terminal " + content;
            }
            default:
            {
                // Strip the enclosing class and the "Context" suffix, so JSONParser$ObjectContext
                // is shown as Object.
                String className = ruleClass.getName();
                int n = className.indexOf('$');
                if (n >= 0)
                {
                    className = className.substring(n+1);
                }
                if (className.endsWith("Context"))
                {
                    className = className.substring(0, className.lastIndexOf("Context"));
                }
                if (content != null)
                {
                    return className + " " + ruleIndex + "." + production +
                        " \"" + content + "\"";
                }
                else
                {
                    return className + " " + ruleIndex + "." + production;
                }
            }
        }
    }

    /**
     * Display a representation of a parse tree.
     * 
     * @return a representation of a parse tree
     */
    
    public String display()
    {
        StringBuilder stringRep = new StringBuilder();
        display(stringRep, 0);
        return stringRep.toString();
    }

    /**
     * Display a representation of a parse tree in the given string buffer.
     * 
     * @param stringRep the string buffer to receive the representation
     * @param depth the depth of the node in a containing parse tree
     * @return the string buffer
     */
    
    public StringBuilder display(StringBuilder stringRep, int depth)
    {
        for (int i=0; i<depth; i++)
        {
            stringRep.append("  ");
        }
        stringRep.append(this).append('\n');
        // Entries removed by conversion may be null, and each one is printed as a marker line.
        for (int i=0; i<children.length; i++)
        {
            if (children[i] != null)
            {
                children[i].display(stringRep, depth+1);
            }
            else
            {
                stringRep.append("Null child\n");
            }
        }
        return stringRep;
    }
}
