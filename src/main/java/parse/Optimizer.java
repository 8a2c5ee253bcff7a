package parse;

/**
 * This class shortens the parse tree of a HAL query.  It removes the levels
 * that the Evaluator passes through without doing anything.
 */

public class Optimizer
{
    //  Rule indexes of the HAL grammar used here
    
    static private final int ARGUMENT = 8;
    
    /**
     * Optimize a query parse tree in place, bottom-up.  Every argument level
     * is removed, and so is a level of locationPath (1), expr (11) or rules 14
     * to 23 that holds a single rule node.
     * 
     * @param node the root of the (sub)tree to optimize
     */
    
    static public void optimizeQuery(ParseNode node)
    {
        for (ParseNode child : node)
        {
            if (child != null)
            {
                optimizeQuery(child);
            }
        }
        int ruleIndex = node.getRuleIndex();
        boolean passThrough = ruleIndex == 1 || ruleIndex == 11 || (ruleIndex >= 14 && ruleIndex <= 23);
        if (ruleIndex == ARGUMENT
            || (passThrough && node.getChildCount() == 1 && node.getChild(0).getRuleIndex() >= 0))
        {
            node.eliminateLevel();
        }
    }
}
