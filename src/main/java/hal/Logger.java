package hal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ldom.Node;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;

import parse.ParseNode;

/**
 * A Logger maintains a list of error messages generated during processing.
 */
public class Logger extends BaseErrorListener implements Iterable<String> {

    /**
     * Messages are kept in arrival order, and that order is what toString and iteration show.
     */
    private List<String> log = new ArrayList<String>();

    // Override the listener interface for (syntax) errors. 
    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg,
                            RecognitionException e) {
        // Called by ANTLR for each syntax error. The line number is 1-based and the column is
        // 0-based, as ANTLR reports them.
        log.add ("Syntax error at line " + line + ":" + charPositionInLine + " " + msg);
    }

    // Add an error message to the log. 
    public void reportError (String message) {
        log.add(message);
    }

    // Current messages should go after other logger's messages.
    public void merge (Logger other) {
        if (other != null) {
            List<String> combination = new ArrayList<>(other.log);
            combination.addAll(log);
            log = combination;
        }
    }

    // Return true if the logger has a logged error.
    public boolean errorOccurred () {
        return !log.isEmpty();
    }

    // Allow the caller to iterate over the logged error messages.
    @Override
    public Iterator<String> iterator() {
        return log.iterator();
    }

    // Generate an error message on the logger as a result of processing some aspect of a data node.
    public void reportError (ParseTree context, Node datum, String msg) {
        StringBuilder message = new StringBuilder();
        if (datum != null) {
            message.append("Error on data node of type ").append(datum.getClass().getName());
            if (context != null)
                message.append(" during query processing in the context ").append(context.getClass().getName());
            if (msg != null && !msg.isEmpty())
                message.append(" due to: ").append(msg);
        } else if (msg != null && !msg.isEmpty()) {
            if (context != null)
                message.append("Error during query processing in the context ").append(context.getClass().getName())
                        .append(" due to: ");
            message.append(msg);
        } else {
            message.append("An unspecified error condition occurred");
            if (context != null)
                message.append(" during query processing in the context ").append(context.getClass().getName());
        }
        log.add (message.toString());
    }

    // Same thing, but on a ParseNode
    public void reportError (ParseNode context, Node datum, String msg) {
        StringBuilder message = new StringBuilder();
        if (datum != null) {
            message.append("Error on data node of type ").append(datum.getClass().getName());
            if (context != null)
                message.append(" during query processing in the context ").append(context.getClass().getName());
            if (msg != null && !msg.isEmpty())
                message.append(" due to: ").append(msg);
        } else if (msg != null && !msg.isEmpty()) {
            if (context != null)
                message.append("Error during query processing in the context ").append(context.getClass().getName())
                        .append(" due to: ");
            message.append(msg);
        } else {
            message.append("An unspecified error condition occurred");
            if (context != null)
                message.append(" during query processing in the context ").append(context.getClass().getName());
        }
        log.add (message.toString());
    }

    // Return the error message as a string.
    @Override
    public String toString() {
        // Entries are joined with newlines and there is no trailing newline. An empty log gives
        // "".
        StringBuilder output = new StringBuilder();
        String separator = "";
        for (String entry : log) {
            output.append(separator).append(entry);
            separator = "\n";
        }
        return output.toString();
    }

}
