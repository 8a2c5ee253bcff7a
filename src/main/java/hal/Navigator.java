package hal;

import java.util.NavigableSet;
import java.util.TreeSet;

import ldom.Attribute;
import ldom.Node;

import parse.ParseNode;

public class Navigator {

    /*******************************************\
     * Path navigation: starting from a context node or a set of context nodes,
     * we find the descendants or matching children named by the first step,
     * filter them by that step's filter expressions,
     * and then apply each further step of the path to the resulting set of nodes.
     */

    /*
     * Navigate from a single context node: take its descendants (direct) or matching children with the given name,
     * filter them with the filter expressions of the parse tree node, then apply each remaining navigation step.
     */
    public static Result navigate (ParseNode node, Node contextNode, boolean direct, Logger logger) {
        // Returns a Result wrapping the node set after the first step and its filters. Each later
        // step is then applied in turn.
        NavigableSet<Node> results;
        String name = node.getContent();
        String selector = node.getConstraintType();
        // As in the set-based overload, the filters start at child 4 for a literal constraint, at
        // child 0 for a "predicate" constraint and at child 1 otherwise.
        int navFilt = selector.equals("literal") ? 4 : (selector.equals("predicate") ? 0 : 1);
        // The first step's filters are child 0. In navigateOneStep the filters are child 1.
        ParseNode theseFilters = node.getChild(0);
        if (direct) {
            NavigableSet<Node> elements = contextNode.getElementsByName(name,selector);
            // The navFilt value is the index of the first child of the filter node treated as a
            // filter expression. Children before it are skipped.
            results = Navigator.filter (theseFilters,navFilt,elements,logger);
        } else {
            NavigableSet<Node> children = contextNode.getMatchingChildren(name,selector);
            results = Navigator.filter (theseFilters,navFilt,children,logger);
        }
        // Each later step receives the entire set from the previous step as its context.
        for (int tchild = 1; tchild < node.getChildCount(); tchild++) // compose with each remaining navigation step
            results = navigateOneStep(node.getChild(tchild),results,logger);
        return new Result(results);
    }

    /*
     * Same as above, but starting from a set of context nodes:
     * the matches of all context nodes are merged before filtering.
     */
    public static Result navigate (ParseNode node, NavigableSet<Node> contextNodes, boolean direct, Logger logger) {
        NavigableSet<Node> results;
        String name = node.getContent();
        String selector = node.getConstraintType();
        int navFilt = selector.equals("literal") ? 4 : (selector.equals("predicate") ? 0 : 1);
        ParseNode theseFilters = node.getChild(0);
        // The matches of all context nodes go into one TreeSet, so a node reached from several
        // context nodes appears once.
        NavigableSet<Node> matchingNodes = new TreeSet<>();
        for (Node contextNode : contextNodes) {
            NavigableSet<Node> matching;
            if (direct)
                matching = contextNode.getElementsByName(name,selector);
            else
                matching = contextNode.getMatchingChildren(name,selector);
            for (Node newNode : matching)
                matchingNodes.add(newNode);
        }
        // Filtering runs once on the merged set. Positions in numeric filters therefore count
        // across all context nodes, not per context node.
        results = Navigator.filter (theseFilters,navFilt,matchingNodes,logger);
        // The children of an attribute path are '@' and the name, not further steps
        if (selector.equals("attribute")) return new Result(results);
        for (int tchild = 1; tchild < node.getChildCount(); tchild++) // compose with each remaining navigation step
            results = navigateOneStep(node.getChild(tchild),results,logger);
        return new Result(results);
    }

    // Evaluate the set of navigations specified by the next content of the expression.
    private static NavigableSet<Node> navigateOneStep (ParseNode node, NavigableSet<Node> contextNodes, Logger logger) {
        NavigableSet<Node> results = new TreeSet<>();
        if (contextNodes != null && !contextNodes.isEmpty()) {
            String name = node.getContent();
            String selector = node.getConstraintType();
            int navFilt = selector.equals("literal") ? 4 : (selector.equals("predicate") ? 0 : 1);
            ParseNode theseFilters = node.getChild(1);
            // The production number selects the step kind: 1 for element children, 2 for
            // attributes and 3 for descendants.
            int caseNumber = node.getProduction();
            for (Node contextNode : contextNodes) {
                switch (caseNumber) {
                    case 1: //  element children
                        NavigableSet<Node> children = contextNode.getMatchingChildren(name,selector);
                        // In this step, children and descendants are filtered per context node, so
                        // positions restart for each context node.
                        NavigableSet<Node> filteredChildren = Navigator.filter(theseFilters, navFilt, children, logger);
                        for (Node child : filteredChildren)
                            results.add(child);
                        break;
                    case 2: //  attributes
                        // An attribute step adds at most one node per context node and applies no
                        // filters.
                        Attribute attribute = contextNode.getAttribute(name);
                        if (attribute != null)
                            results.add(attribute);
                        break;
                    case 3: // descendants
                        NavigableSet<Node> contents = contextNode.getElementsByName(name, selector);
                        NavigableSet<Node> filteredContents = Navigator.filter(theseFilters, navFilt, contents, logger);
                        for (Node descendant : filteredContents)
                            results.add(descendant);
                        break;
                    default: // unknown variation
                        // Returns the nodes collected so far, after logging through the first
                        // context node.
                        contextNodes.first().reportError(node, "This seems to be a bug because the query parse tree has an unrecognized rule production.");
                        return results;
                }
            }
        }
        return results;
    }

    /*
     * Apply each filter expression, starting at the given child, in turn to the working set of nodes,
     * keeping the nodes for which it is true or, for a numeric result, whose position equals that number.
     */
    public static NavigableSet<Node> filter (ParseNode filterNode, int firstChild, NavigableSet<Node> contextNodes, Logger logger) {
        // If firstChild is already at or past the child count, the input set itself is returned
        // rather than a copy.
        NavigableSet<Node> results = contextNodes;
        for (int tchild = firstChild; tchild < filterNode.getChildCount(); tchild++) {
            results = new TreeSet<>();
            // Positions passed to filter expressions count from 1, so [1] selects the first node
            // and [last()] the last.
            int position = 1;
            // Last is the size of the set entering this filter. Each filter renumbers the nodes
            // that survived the one before it.
            int last = contextNodes.size();
            for (Node contextNode : contextNodes) {
                Result exprResult = Evaluator.eval(filterNode.getChild(tchild),contextNode,position,last,logger);
                switch (exprResult.getType()) {
                    case NUMBER: // a numeric filter selects the node at that position
                        // A numeric result is compared exactly with the position. A fractional
                        // value selects nothing.
                        if (exprResult.toNumber() == position)
                            results.add(contextNode);
                        break;
                    default: // in all other cases, a Boolean filter is desired
                        if (exprResult.toBoolean())
                            results.add(contextNode);
                        break;
                }
                position++;
            }
            // The next filter sees only the survivors of this one, so filters compose as
            // successive narrowing.
            contextNodes = results;
        }
        return results;
    }
}
