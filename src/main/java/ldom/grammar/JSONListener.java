package ldom.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by {@link JSONParser}.
 * It is kept by hand beside JSONBaseListener, so the grammar is generated without a listener.
 */
public interface JSONListener extends ParseTreeListener
{
    void enterMain(JSONParser.MainContext ctx);
    void exitMain(JSONParser.MainContext ctx);
    void enterObject(JSONParser.ObjectContext ctx);
    void exitObject(JSONParser.ObjectContext ctx);
    void enterMembers(JSONParser.MembersContext ctx);
    void exitMembers(JSONParser.MembersContext ctx);
    void enterPair(JSONParser.PairContext ctx);
    void exitPair(JSONParser.PairContext ctx);
    void enterArray(JSONParser.ArrayContext ctx);
    void exitArray(JSONParser.ArrayContext ctx);
    void enterElements(JSONParser.ElementsContext ctx);
    void exitElements(JSONParser.ElementsContext ctx);
    void enterValue(JSONParser.ValueContext ctx);
    void exitValue(JSONParser.ValueContext ctx);
}
