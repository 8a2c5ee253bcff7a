package hal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HAL {
/*****************************************\
 * The HAL program parses the input and then executes the resulting data query.
 * It displays the result of each query, or else its syntax or execution errors.
 * The program requires pairs of command-line arguments: query file and data file.
 * If an error occurs for any pair, processing continues with the next pair.
 \*****************************************/

    public static final String usage =
            "The HAL program requires command-line arguments. The arguments\n" +
                    "are pairs specifying a file containing a single HAL query and a file with\n" +
                    "either an XML document or a JSON expression. There are three example queries\n" +
                    "named Company.hal, Restaurant.hal and matrix.hal. They can be used with\n" +
                    "the example files Company.xml, Restaurant.json and matrix.json, respectively.\n" +
                    "For example,\n\n" +
                    "   java -jar hal.jar Restaurant.hal Restaurant.json\n\n" +
                    "will run the Restaurant.hal query on the Restaurant.json file.\n";

    /**
     * Loaded reflectively so that examples bundled in the jar can be read as resources. If the
     * lookup fails this stays null, and the resource branch below then throws a
     * NullPointerException, which the catch turns into a null return.
     */
    public static Class<?> halClass = null;		// for reading the resource files in the jar
    static {
    	try {
    		halClass = Class.forName("hal.HAL");
    	} catch (Exception ex) {
    		halClass = null;
    	}
    }

    // Read a file or bundled example resource and return all its contents as a single string, or return null if the read fails.
    public static String readFileOrResource(String filename) {
        BufferedReader reader = null;
        try {
            File file = new File(filename);
            // A readable file on disk takes precedence over a bundled example with the same name.
            if (file.canRead()) {
                reader = new BufferedReader(new FileReader(file));
            } else {
                // The resource path is absolute under /examples, so a name like "Company.xml"
                // finds the bundled copy.
                InputStream stream = halClass.getResourceAsStream("/examples/" + filename);
                if (stream != null)
                    reader = new BufferedReader(new InputStreamReader(stream));
            }
            if (reader == null) {
                System.err.println("Unable to read the file named " + filename);
                return null;
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                String line = reader.readLine();
                while (line != null) {
                    // Every line, including the last, gets a trailing newline, whatever line
                    // ending the source used.
                    stringBuilder.append(line).append('\n');
                    line = reader.readLine();
                }
                // The reader is closed here and again in finally. Closing a BufferedReader twice
                // is harmless.
                reader.close();
                return stringBuilder.toString();
            }
        } catch (Exception messedUp) {
            System.err.println("Unable to read the file named " + filename);
            return null;
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception troubles) { // just to be thorough
                	System.err.println("Unable to close the file named " + filename);
                }
        }
    }

    public static void main (String... args) {
        if (args.length < 2) { // the minimal command line is a query file and a data file
        	System.out.println(usage);
        	return; // finish
        }

        System.out.println("The HAL Query Processor");
        // Process the series of pairs of query and data command-line arguments, and print the result on the screen.
        QueryReader queryReader;
        try {
            // One QueryReader is built once and reused for every query file. If it cannot be
            // built, no pair is processed.
            queryReader = new QueryReader();
        } catch (Exception ex) {
            System.out.println("Unable to read the queries due to " + ex);
            return; // finish
        }
        // Arguments are consumed in pairs. An odd trailing argument has no data file and is
        // ignored.
        for (int i_file = 0; i_file < args.length - 1; i_file += 2) {
            try {
                String myQuery = readFileOrResource(args[i_file]);
                if (myQuery != null) {
                    Query query = queryReader.readString(myQuery);
                    // A query that fails to parse skips its data file, so parse errors and
                    // execution errors are never mixed in one report.
                    if (query.errorOccurred()) { // print the parse error messages
                        System.out.println("The query file " + args[i_file]
                                + " could not be parsed due to:\n" + query.getLogger());
                    } else {
                        String data = readFileOrResource(args[i_file + 1]);
                        if (data != null) {
                            // A fresh logger per run keeps one pair's execution errors from being
                            // reported against the next pair.
                            Logger logger = new Logger(); // we create a new logger for every datum this query is run on
                            Result result = query.executeQuery(data, logger);
                            if (logger.errorOccurred()) { // print the error log
                                System.out.println("The query failed due to:\n" + logger);
                            } else { // print the result of the query's execution
                                System.out.println(result.displayAsDocument());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception for one pair is reported, and the loop continues with the next
                // pair.
                System.out.println("Unable to execute the query in "
                        + args[i_file] + " on the data in " + args[i_file + 1] + " due to " + ex);
                // and then continue with the next query-datum pair
            }
        }
    }
}
