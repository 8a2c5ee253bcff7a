/*
 * Wraps a parsed HAL query tree and runs it against documents, either already built or parsed from
 * raw XML or JSON text. Status, errors, logger and display all delegate to the tree, which the
 * constructor guarantees is non-null. Each execution path can validate the document, then calls
 * Evaluator.eval on the tree and merges the document's logger into the caller's. It also records
 * the document so that getDocument can return it afterwards. The static entry point builds a
 * QueryReader, parses the query text and hands off to the string-data path. Every failure becomes
 * an empty Result plus a logged error rather than an exception.
 */
package hal;

import java.util.Iterator;

import ldom.Document;
import ldom.JSONReader;
import ldom.XMLReader;

import parse.ParseNode;

/**
 * A <code>Query</code> is a semantic object
 * representing the contents of a HAL query
 * document.
 */

public class Query {

    /**
     * A query is represented as a parse tree.
     */

    private ParseNode queryTree;

    /**
     * The most-recently processed document.
     */

    private Document document = null;

    /**
     * Construct a <code>Query</code> given
     * its parse tree, which is typically
     * provided by the <code>QueryReader</code>
     * class.
     *
     * @param queryTree A parse tree. This value
     * should not <code>null</code>, but if it is,
     * an empty query tree is constructed.
     */

    public Query(ParseNode queryTree) {
        // A null tree is replaced by an empty ParseNode with its own Logger, so every delegating
        // method below can call through queryTree without a null check.
        if (queryTree != null) {
            this.queryTree = queryTree;
        }
        else {
            this.queryTree = new ParseNode();
            this.queryTree.setLogger(new Logger());
        }
    }

    /**
     * Determine whether an error was
     * encountered while reading a query.
     *
     * @return <code>true</code> if the
     * parse tree is erroneous, otherwise
     * <code>false</code>.
     */

    public boolean errorOccurred() {
        return queryTree.errorOccurred();
    }

    /**
     * Access the logger associated with a this
     * <code>Query</code> object.
     *
     * @return This query's logger.
     */

    public Logger getLogger() {
        return queryTree.getLogger();
    }

    /**
     * Assign a logger to this
     * query, typically the logger
     * associated with the <code>QueryReader</code>
     * object.
     *
     * @param logger A logger, typically
     * the logger associated with the
     * <code>QueryReader</code> object.
     */

    public void setLogger(Logger logger) {
        queryTree.setLogger(logger);
    }

    /**
     * Return an iterator for any errors in
     * the query.
     *
     * @return An error iterator. If there
     * are no errors, the iterator has no
     * advances, i.e., <code>hasNext()</code>
     * returns <code>false</code>.
     */

    public Iterator<String> errorIterator() {
        return queryTree.errorIterator();
    }

    /**
     * Serialize a query.
     *
     * @return A detailed string description of this
     * query, suitable for display. This string typically
     * contains line breaks.
     */

    public String display() {
        return queryTree.display();
    }

    /**
     * Access the most-recently processed
     * document.
     *
     * @return The most-recently processed
     * document.
     */

    public Document getDocument() {
        // Reset to null at the start of each string-data execution, so after unrecognised input
        // this stays null, while after a parse error it holds the erroneous document.
        return document;
    }

    /**
     * Process a document in accord with this query.
     *
     * @param document The document to be processed.
     *
     * @return The result of processing the document
     * according to this query object.
     */

    public Result executeQuery(
                       Document document,
                       Logger logger)
        {
        // preprocess the document if the logger is not null
        // beware if you already called validate on the
        // document before calling this method (possibly!)
        if (logger != null) {
            // Validation runs only when a logger is given; with a null logger the document goes
            // straight to evaluation and no log merge happens afterwards.
            Evaluator.validate(document,logger);
        }
        // Stored before evaluation, so getDocument reflects this call even if eval throws.
        this.document = document;
        // execute the query on the document
        Result result =
            Evaluator.eval(this.queryTree,
                           document,
                           1,
                           1,
                           logger);
        // Messages held in the document's own logger are copied into the caller's logger, so the
        // caller sees one combined report.
        if (logger != null) {
            logger.merge(this.document.getLogger());
        }
        return result;
    }

    /**
     * Parse JSON or XML text and execute this query on the
     * resulting document.
     *
     * @param data Either JSON text or XML text.
     *
     * @return The result of processing the parsed
     * document according to this <code>Query</code> object.
     */

    public Result executeQuery(
                       String data,
                       Logger logger)
        {
        // blank data is an error
        if (data == null) {
            logger.reportError(
                "Unable to execute query because there is no data");
            return new Result();
        }
        // Surrounding whitespace is trimmed so the first-character test below sees the real
        // opening character; e.g. a few spaces followed by {"a":1} is treated as JSON.
        data = data.trim();
        // Whitespace-only data ends up here and gets the same error as null data.
        if (data.isEmpty()) {
            logger.reportError(
                "Unable to execute query because there is no data");
            return new Result();
        }
        // determine the kind of data from its first character
        document = null;
        // Only the first character decides the format: '<' selects XML, '{' or '[' selects JSON,
        // and anything else, for example a bare number such as 42, is rejected without parsing.
        switch (data.charAt(0)) {
            case '<':
                XMLReader xmlReader;
                try {
                    xmlReader = new XMLReader();
                    document = xmlReader.readString(data);
                    // A parse that completes with errors does not throw; its messages are merged
                    // into the caller's logger and an empty result is returned, leaving document
                    // set to the erroneous one.
                    if (document.errorOccurred()) {
                        logger.merge(document.getLogger());
                        return new Result();
                    }
                }
                catch (Exception cause) {
                    // Any exception thrown while constructing the reader or in readString ends up
                    // here as a single logged error and an empty result.
                    logger.reportError(
                        "Unable to execute query"
                            + " because an XML reader could not be constructed"
                            + " due to: "
                            + cause);
                    return new Result();
                }
                break;
            case '{':
            case '[':
                JSONReader jsonReader;
                try {
                    jsonReader = new JSONReader();
                    document = jsonReader.readString(data);
                    if (document.errorOccurred()) {
                        logger.merge(document.getLogger());
                        return new Result();
                    }
                }
                catch (Exception cause) {
                    logger.reportError(
                        "Unable to execute query"
                            + " because a JSON reader could not be constructed"
                            + " due to: "
                            + cause);
                    return new Result();
                }
                break;
            default:
                logger.reportError(
                    "Unable to execute query"
                        + " because the data is neither an XML document"
                        + " nor a JSON expression");
                return new Result();
        }
        // preprocess the document
        Evaluator.validate(document,logger);
        // Any error in the logger stops execution here, including errors recorded before this
        // call, since the check covers the whole logger and not only what validate added.
        if (logger.errorOccurred()) {
            return new Result();
        }
        // execute the query on the document
        Result result =
            Evaluator.eval(this.queryTree,
                           document,
                           1,
                           1,
                           logger);
        // Unlike the Document overload, this path always validates and merges, with no null check
        // on the logger.
        logger.merge(document.getLogger());
        return result;
    }

    /**
     * Execute a query on supplied text.
     *
     * @param queryText The HAL query.
     *
     * @param data Either JSON text or XML text.
     *
     * @param logger A logger for the processing.
     */

    public static Result executeQuery(
                            String queryText,
                            String data,
                            Logger logger) {
        // Any exception, whether from building the QueryReader, parsing, or execution, is caught
        // below and reported, so this entry point returns a Result rather than throwing.
        try {
            QueryReader queryReader = new QueryReader();
            Query query = queryReader.readString(queryText);
            // A query with syntax errors is never executed; its own logger's messages are copied
            // into the caller's logger instead.
            if (query.errorOccurred()) {
                logger.merge(query.getLogger());
                return new Result();
            }
            return query.executeQuery(data,logger);
        }
        catch (Exception cause) {
            logger.reportError(
                "Unable to execute a query due to: " + cause);
            return new Result();
        }
    }

}
