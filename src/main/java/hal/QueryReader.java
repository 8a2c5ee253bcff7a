/*
 * Turns HAL query text into a Query by running a grammar-driven Parser and, for error-free trees
 * only, the Optimizer.
 */
package hal;

import parse.Optimizer;
import parse.ParseNode;
import parse.Parser;

/**
 * This class reads a HAL query provide as a
 * string and returns the parse tree
 * representing that query.
 */

public class QueryReader {

    // parser

    private Parser parser = null;

    /**
     * Construct a <code>QueryReader</code>.
     *
     * @throws Exception if the parser cannot be
     * constructed.
     */

    public QueryReader()
        throws Exception {
        // The parser is built once per reader from the grammar name and start rule given here, and
        // is reused by every readString call.
        parser =
            new Parser(
                    "hal.grammar.HAL",
                    "main");
    }

    /**
     * Read a HAL query provided as a character
     * string and return the query.
     *
     * @param text A HAL query provided as a
     * string
     *
     * @return The query. If the query text is
     * incorrect, the issues discovered in the query
     * appear in its logger, which can be obtained
     * with <code>getLogger()</code>.
     */

    public Query readString(String text) {
        // A fresh logger per call keeps messages from different query texts apart.
        Logger logger = new Logger();
        try {
            ParseNode queryTree = parser.parseString(text,logger);
            // Trees with errors are returned unoptimized, so their errors can still be read from
            // the query.
            if (queryTree.errorOccurred()) {
                return new Query(queryTree);
            }
            Optimizer.optimizeQuery(queryTree);
            return new Query(queryTree);
        }
        catch (Exception cause) {
            logger.reportError(
                "Unable to construct a query from \""
                + text
                + "\" due to: "
                + cause.getMessage());
            // Query(null) gives an empty tree with its own logger, which setLogger then replaces
            // with the one holding the error.
            Query query = new Query(null);
            query.setLogger(logger);
            return query;
        }
    }

}
