package parse;

import hal.Logger;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenSource;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * This class represents a parser that uses reflection to create and run
 * the generated lexer and parser classes of a grammar.
 */

public class Parser
{
	/**
	 * References to the lexer constructor and methods.
	 */
	
    private Class<?> lexerClass;
    private Constructor<?> lexerConstructor;
    private Method lexerRemoveListeners;
    private Method lexerAddListener;
    
    /**
     * References to the parser constructor and methods.
     */
    
    private Class<?> parserClass;
    private Constructor<?> parserConstructor;
    private Method parserRemoveListeners;
    private Method parserAddListener;
    
    /**
     * A reference to the main method.
     */
    
    private Method mainMethod;
    
    /**
     * Construct a parser.
     * 
     * @param grammarName the base name of the grammar
     * @param mainRuleName the name of the start rule
     */
    
    public Parser(String grammarName, String mainRuleName)
        throws Exception
    {
        //  Look up the lexer class by reflection
        
        lexerClass = Class.forName(grammarName + "Lexer");
        // The generated classes must provide these public constructors and methods, or
        // construction throws at once instead of failing at parse time.
        lexerConstructor = lexerClass.getConstructor(new Class[] {CharStream.class});
        lexerRemoveListeners = lexerClass.getMethod("removeErrorListeners");
        lexerAddListener = lexerClass.getMethod("addErrorListener", new Class[] {ANTLRErrorListener.class});

        //  Look up the parser class by reflection
        
        parserClass = Class.forName(grammarName + "Parser");
        parserConstructor = parserClass.getConstructor(new Class[] {TokenStream.class});
        parserRemoveListeners = parserClass.getMethod("removeErrorListeners");
        parserAddListener = parserClass.getMethod("addErrorListener", new Class[] {ANTLRErrorListener.class});
        // The start rule is called with no arguments and must return a parse tree.
        mainMethod = parserClass.getMethod(mainRuleName);
    }
    
    /**
     * Parse a string.
     * 
     * @param data the data to be parsed
     * @param logger an error listener to receive error messages
     * @return the parse tree, or an empty node if parsing fails
     */
    
    public ParseNode parseString(String data, Logger logger)
        throws Exception
    {
        ANTLRInputStream is = new ANTLRInputStream(data);
        return parseObject(is, logger);
    }
    
    /**
     * Parse the contents of a file.
     * 
     * @param file a file containing data to be parsed
     * @param logger an error listener to receive error messages
     * @return the parse tree, or an empty node if parsing fails
     */
    
    public ParseNode parseFile(File file, Logger logger)
        throws Exception
    {
        ANTLRInputStream is = new ANTLRInputStream(new FileReader(file));
        return parseObject(is, logger);
    }
    
    /**
     * Parse the contents of a file.
     * 
     * @param filename the name of a file containing data to be parsed
     * @param logger an error listener to receive error messages
     * @return the parse tree, or an empty node if parsing fails
     */
    
    public ParseNode parseFile(String filename, Logger logger)
        throws Exception
    {
        ANTLRInputStream is = new ANTLRInputStream(new FileReader(filename));
        return parseObject(is, logger);
    }
    
    /**
     * Convert raw data from a stream into a parse tree.
     * 
     * @param is the individual character input stream of data to parse
     * @param logger an error listener to receive error messages
     * @return the parse tree, or an empty node if parsing fails
     */
    
    private ParseNode parseObject(ANTLRInputStream is, Logger logger)
        throws Exception
    {
        ParseNode node = new ParseNode();
        // The logger is attached before parsing, so errors reported on this placeholder are not
        // lost if conversion never happens.
        node.setLogger(logger);
        
        try
        {
            //  Create the lexer
            
            Object lexerObj = lexerConstructor.newInstance(is);
            
            //  Make sure that the lexer is registered with the error listener
            
            lexerRemoveListeners.invoke(lexerObj);
            lexerAddListener.invoke(lexerObj, logger);
            
            //  Create the parser
            
            CommonTokenStream tokens = new CommonTokenStream((TokenSource)lexerObj);
            Object parserObj = parserConstructor.newInstance(tokens);
            
            //  Make sure that the parser is registered with the error listener
            
            parserRemoveListeners.invoke(parserObj);
            parserAddListener.invoke(parserObj, logger);
            
            //  Do the parse
            
            ParseTree nodeOrig = (ParseTree)mainMethod.invoke(parserObj);
            
            //  Convert from ANTLR parse representation to in-house representation
            
            node = ParseNode.convert(nodeOrig);
            // Errors recorded on the converted tree during conversion are merged into the caller's
            // logger here.
            node.setLogger(logger);
        }
        catch (Exception e)
        {
            // After a failure the returned node is the empty placeholder, whose only child is
            // null.
            logger.reportError("Parsing failure: " + e);
        }
        
        return node;
    }

    /**
     * Get an integer field value.
     * 
     * @param object an object
     * @param name the name of a field in the object
     * @return the value of the field (null on error)
     */
    
    static Integer getIntFieldValue(Object object, String name)
        
    {
        try
        {
            return object.getClass().getField(name).getInt(object);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Get an integer value from a method invoked on an arbitrary object.
     * 
     * @param object an object
     * @param methodName the name of a method in the object
     * @return the value returned (null on error)
     */
    
    static Integer getIntMethodValue(Object object, String methodName)
        
    {
        try
        {
            // If the method is missing, fails, or returns something that is not an Integer, the
            // result is null.
            return ((Integer)object.getClass().getMethod(methodName).invoke(object)).intValue();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Get a string field value.
     * 
     * @param object an object
     * @param name the name of a field in the object
     * @return the value of the field (null on error)
     */
    
    static String getStringFieldValue(Object object, String name)
        
    {
        try
        {
            // Only public fields are found; a missing field or a null value gives null.
            return object.getClass().getField(name).get(object).toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
