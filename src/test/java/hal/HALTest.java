/*
 * Tests the command-line entry point HAL.main by capturing what it prints, and runs the bundled
 * example queries through Query.executeQuery. The helper printed swaps System.out for a byte
 * buffer around the call and restores it in a finally block, so a main that throws still leaves
 * standard output in place for the tests after it. Query and data files are written into a JUnit
 * temporary directory, and their paths are passed to main as arguments.
 */
package hal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HALTest {

    @TempDir
    Path dir;

    /**
     * Runs HAL.main with the given arguments and returns all it printed, with each platform line
     * separator turned into "\n" so that the expected strings hold on every system.
     */
    static String printed(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            HAL.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString().replace(System.lineSeparator(), "\n");
    }

    /**
     * Writes the text to a file in the temporary directory and returns its path as a string, ready
     * to pass to main.
     */
    String file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void noArgumentsPrintTheUsage() {
        assertEquals(HAL.usage + "\n", printed());
    }

    @Test
    void eachPairRunsInTurn() throws Exception {
        String count = file("count.hal", "count(//employee)");
        String dishes = file("dishes.hal", "/root/menu/*[price > 20]/dish");
        String broken = file("broken.hal", "/company/employee[");
        String xml = file("c.xml", "<company><employee/><employee/></company>");
        String json = file("r.json", "{\"menu\":[{\"dish\":\"Soup\",\"price\":12},{\"dish\":\"Steak\",\"price\":30}]}");
        String text = file("t.txt", "plain text");
        // The arguments are taken as query file and data file pairs: count on XML, an unparsable
        // query on XML, a path on JSON, count on plain text, and count on malformed XML. Each pair
        // runs even after the one before it failed.
        String output = printed(count, xml, broken, xml, dishes, json, count, text, count, file("m.xml", "<a>"));
        // Only the text up to the failure message of the last pair, which begins with "Fatal
        // error", is checked. Of the two dishes, only Steak has a price above 20.
        assertEquals("The HAL Query Processor\n"
            + "Numeric result with value: 2.0\n\n"
            + "The query file " + broken + " could not be parsed due to:\n"
            + "Syntax error: The parser could not recognize the following: <missing ']'>\n"
            + "Syntax error at line 2:0 mismatched input '<EOF>' expecting {'/', '//', '@', 'element', '(', '*', 'text', "
            + "'and', 'or', 'div', 'mod', '[', '-', Number, Literal, Name}\n"
            + "Node sequence with a single node:\n  \"Steak\"\n"
            + "The query failed due to:\nUnable to execute query because the data is neither an XML document nor a JSON expression\n",
            output.substring(0, output.indexOf("The query failed due to:\nFatal error")));
    }

    @Test
    void bundledExamplesRun() {
        // Each row holds a query name, a data name and the expected document display. Both names
        // are passed to HAL.readFileOrResource.
        String[][] examples = {
            {"Company.hal", "Company.xml", "Node sequence with 2 nodes:\n  <name>\n    Ann\n  </name>\n  <name>\n    Cy\n  </name>\n"},
            {"Restaurant.hal", "Restaurant.json", "Node sequence with 2 nodes:\n  \"Soup\"  \"Salad\""},
            {"matrix.hal", "matrix.json", "Node sequence with a single node:\n  6"}};
        for (String[] example : examples) {
            Logger logger = new Logger();
            Result result = Query.executeQuery(HAL.readFileOrResource(example[0]), HAL.readFileOrResource(example[1]), logger);
            assertFalse(logger.errorOccurred(), logger::toString);
            assertEquals(example[2], result.displayAsDocument());
        }
    }
}
