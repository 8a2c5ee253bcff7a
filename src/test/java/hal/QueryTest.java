/*
 * Tests query evaluation from end to end over a fixed XML company and a JSON menu. It covers
 * paths, predicates, functions, operators, strict comparisons between JSON types, error reports,
 * and a Document built in code. run fails the test as soon as the logger records any error. nodes
 * joins the string values of the selected nodes with commas, so a whole node sequence can be
 * checked against one string. value runs a query on the XML and returns the string of its result.
 */
package hal;

import static org.junit.jupiter.api.Assertions.*;

import java.util.StringJoiner;

import ldom.Document;
import ldom.Element;
import ldom.Node;
import ldom.XMLReader;

import org.junit.jupiter.api.Test;

class QueryTest {

    /**
     * Three employees, each with an id, a name and a salary. Ann's element carries xml:lang for
     * the lang function. dept holds an escaped ampersand, so its string value is R&D.
     */
    static final String XML = "<company name=\"Acme\"><employee id=\"1\" xml:lang=\"en-US\"><name>Ann</name><salary>5000</salary></employee>"
        + "<employee id=\"2\"><name>Bob</name><salary>4000</salary></employee>"
        + "<employee id=\"3\"><name>Cy</name><salary>6000</salary></employee><dept>R&amp;D</dept></company>";
    /**
     * Tart's price is the string "30" and its vegan is null, which lets the strict operators tell
     * JSON types apart. "first name" holds a space, so it can only be reached with element(). m is
     * a 2 by 2 nested array.
     */
    static final String JSON = "{\"menu\":[{\"dish\":\"Soup\",\"price\":12,\"vegan\":true},{\"dish\":\"Steak\",\"price\":30,\"vegan\":false},"
        + "{\"dish\":\"Tart\",\"price\":\"30\",\"vegan\":null}],\"first name\":\"Al\",\"m\":[[1,2],[3,4]]}";

    static Result run(String query, String data) {
        Logger logger = new Logger();
        Result result = Query.executeQuery(query, data, logger);
        assertFalse(logger.errorOccurred(), logger::toString);
        return result;
    }

    // The string values of the nodes a query selects, joined by commas
    static String nodes(String query, String data) {
        return nodes(run(query, data));
    }

    static String nodes(Result result) {
        StringJoiner joiner = new StringJoiner(",");
        // An element's string value joins the text below it; for example, Ann's employee gives
        // Ann5000.
        for (Node node : result.getSequence()) joiner.add(node.toString());
        return joiner.toString();
    }

    static String value(String query) {
        return run(query, XML).toString();
    }

    @Test
    void exampleQueriesRun() {
        assertEquals("Ann,Cy", nodes("/company/employee[salary > 4500]/name", XML));
        assertEquals("3", value("count(//employee)"));
        assertEquals("5000", value("sum(//salary) div count(//salary)"));
        assertEquals("Acme", nodes("/company/@name", XML));
        assertEquals("Bob", nodes("//employee[@id = 2]/name/text()", XML));
        assertEquals("Ann5000,Bob4000,Cy6000", nodes("/company/emp*", XML));
        assertEquals("Ann,Bob,Cy,R&D", nodes("//name | //dept", XML));
        // Worked: -(3 + 4) * 2 is -14, and -14 mod 5 is -4, which keeps the sign of the dividend.
        assertEquals("-4", value("-(3 + 4) * 2 mod 5"));
        assertEquals("abc", value("concat(\"a\", \"b\", \"c\")"));
        // The JSON root is named root. Tart's price is the string "30", but the plain > compares
        // it as the number 30, so Tart is selected along with Steak.
        assertEquals("Steak,Tart", nodes("/root/menu/*[price > 20]/dish", JSON));
        // Only Soup passes, because Steak's vegan is false and Tart's is Null, which is not a
        // Boolean, so the strict === fails for it.
        assertEquals("Soup", nodes("/root/menu/*[vegan === true()]/dish", JSON));
        // [1] steps to the first array item, and that object's string value joins Soup, 12 and
        // true.
        assertEquals("Soup12true", nodes("/root/menu/[1]", JSON));
        assertEquals("Al", nodes("/root/element(\"first name\")", JSON));
        // The test expects true from the whole sequence of prices, since Steak's price is the
        // number 30.
        assertEquals("true", run("/root/menu/*/price === 30", JSON).toString());
    }

    @Test
    void queryIsReadOnceAndRunOnDocuments() throws Exception {
        // The query is parsed once and then run against two documents.
        Query query = new QueryReader().readString("//employee[@id = 2]/name");
        assertFalse(query.errorOccurred());
        assertFalse(query.errorIterator().hasNext());
        String tree = query.display();
        // The display lists rule names with their positions. Optimizer removes argument levels and
        // single-child pass-through levels, so neither PathExpr nor Argument should appear.
        assertTrue(tree.startsWith("Main 0.0\n  AbsoluteLocationPath 2.2\n"), tree);
        assertFalse(tree.contains("PathExpr") || tree.contains("Argument"), tree);
        Logger logger = new Logger();
        Document document = new XMLReader().readString(XML);
        assertEquals("Bob", query.executeQuery(document, logger).toString());
        // Running the query on a document with no employees gives an empty string and logs no
        // error.
        assertEquals("", query.executeQuery(new XMLReader().readString("<a/>"), logger).toString());
        assertFalse(logger.errorOccurred());

        // The missing closing bracket is recorded on the Query instead of being thrown.
        Query broken = new QueryReader().readString("count(//a");
        assertTrue(broken.errorOccurred());
        assertTrue(broken.errorIterator().next().startsWith("Syntax error"));
        logger = new Logger();
        // The static executeQuery returns an empty result and writes the syntax error to the
        // logger.
        assertTrue(Query.executeQuery("count(//a", XML, logger).isEmpty());
        assertTrue(logger.toString().startsWith("Syntax error"), logger::toString);
    }

    @Test
    void documentBuiltInCodeIsQueried() throws Exception {
        Document document = new Document();
        Element company = new Element(document, 0, "", "company");
        company.setAttribute("", "name", "Acme");
        company.setAttribute("", "city", "Oslo");
        // An addNewChildElement call with null text gives this first employee no child elements;
        // it only gets id 1.
        company.addNewChildElement("", "employee", null).setAttribute("", "id", "1");
        Element bob = company.addNewChildElement("", "employee", null);
        bob.setAttribute("", "id", "2");
        bob.addNewChildElement("", "name", "Bob");
        bob.addNewChildElement("", "salary", "4000");
        Element cy = company.addNewChildElement("", "employee", null);
        cy.addNewChildElement("", "name", "Cy");
        cy.addNewChildElement("", "salary", "6000");
        // Only Bob, Cy and their child elements are passed to document.addElement. The test still
        // expects the / steps to reach all three employees: employee[3] is Cy, and two employees
        // carry an id.
        for (Element element : new Element[] {bob, cy}) {
            document.addElement(element);
            for (Node child : element.getMatchingChildren("*", "wildcard")) document.addElement(child);
        }
        Logger logger = new Logger();
        assertEquals("Bob,Cy", nodes(new QueryReader().readString("/company/employee/name").executeQuery(document, logger)));
        assertEquals("Bob,4000,Cy,6000", nodes(new QueryReader().readString("/company/employee/*").executeQuery(document, logger)));
        assertEquals("Cy", nodes(new QueryReader().readString("/company/employee[3]//name").executeQuery(document, logger)));
        assertEquals("Acme", new QueryReader().readString("/company/@name").executeQuery(document, logger).toString());
        assertEquals("Oslo", new QueryReader().readString("/company/@city").executeQuery(document, logger).toString());
        Result names = new QueryReader().readString("/company/employee[@id = 2]/name").executeQuery(document, logger);
        assertEquals("Bob", names.toString());
        assertEquals(2, new QueryReader().readString("/company/employee/@id").executeQuery(document, logger).size());
        Document empty = new Document();
        // A document with no element matches nothing, without an error.
        assertTrue(new QueryReader().readString("/a").executeQuery(empty, logger).isEmpty());
        // After one a element is registered, the test expects /a//a to yield exactly one node.
        empty.addElement(new Element(empty, 0, "", "a"));
        assertEquals(1, new QueryReader().readString("/a//a").executeQuery(empty, logger).size());
        assertFalse(logger.errorOccurred());
    }

    @Test
    void functionsRun() {
        // position() = last() keeps only the third employee.
        assertEquals("Cy", nodes("//employee[position() = last()]/name", XML));
        assertEquals("3", value("count(//name)"));
        assertEquals("employee", value("local-name(//employee)"));
        assertEquals("", value("namespace-uri(//employee)"));
        // The two results together must equal company, so one of the two calls yields the empty
        // string.
        assertEquals("company", value("name()") + value("name(/company)"));
        assertEquals("5000", value("string(//salary)"));
        assertEquals("true false", value("starts-with('abc', 'ab')") + " " + value("contains('abc', 'x')"));
        assertEquals("b|a", value("substring-after('a=b', '=')") + "|" + value("substring-before('a=b', '=')"));
        // Positions count from 1: from 2 on, abcde gives cde; from 2 with length 2, it gives cd.
        assertEquals("cde|cd", value("substring('abcde', 2)") + "|" + value("substring('abcde', 2, 2)"));
        assertEquals("3", value("string-length('abc')"));
        assertEquals("a b", value("normalize-space('  a   b ')"));
        // a becomes x, b has no partner in the third argument and is dropped, and c is kept,
        // giving xc.
        assertEquals("xc", value("translate('abc', 'ab', 'x')"));
        assertEquals("false false true false", value("boolean(//none)") + " " + value("not(1)") + " " + value("true()") + " " + value("false()"));
        // Ann's xml:lang en-US matches the language en.
        assertEquals("Ann", nodes("//employee[lang('en')]/name", XML));
        // 15000 is 5000 + 4000 + 6000.
        assertEquals("4 15000", value("number('4')") + " " + value("sum(//salary)"));
        // round(2.5) is expected to give 3.
        assertEquals("2 3 3", value("floor(2.5)") + " " + value("ceiling(2.5)") + " " + value("round(2.5)"));
    }

    @Test
    void wrongCallsAreReported() {
        // Each function is called with four arguments, and the test expects the error for a wrong
        // number of arguments.
        String[] functions = {"last", "position", "count", "local-name", "namespace-uri", "name", "string", "starts-with",
            "contains", "substring-after", "substring-before", "substring", "string-length", "normalize-space", "translate",
            "boolean", "not", "true", "false", "lang", "number", "sum", "floor", "ceiling", "round"};
        for (String function : functions) {
            Logger logger = new Logger();
            Query.executeQuery(function + "(1, 2, 3, 4)", XML, logger);
            assertTrue(logger.toString().endsWith("Wrong number of arguments in call to " + function + " function."), logger::toString);
        }
        Logger logger = new Logger();
        // Three faults in one query are all expected in order: concat with one argument, id, which
        // is not supported, and the unknown foo. The replacements strip each message prefix up to
        // "due to: " so that the reports compare as one line.
        Query.executeQuery("concat(1) or id('a') or foo()", XML, logger);
        assertEquals("concat,The id function is not supported.,Unknown function foo",
            logger.toString().replaceAll("[^\n]*due to: ", "").replace("Wrong number of arguments in call to ", "")
                .replace(" function.\n", ",").replace("\n", ","));
    }

    @Test
    void pathsNavigate() {
        assertEquals("Ann,Bob,Cy", nodes("/company/employee/name", XML));
        assertEquals("2", nodes("//employee[name = 'Bob']/@id", XML));
        assertEquals("5000,4000,6000", nodes("/company//salary", XML));
        assertEquals("4", value("count(/company/*)"));
        // A wildcard, text() and element('dept') each reach dept, and each gives R&D with the
        // entity already resolved.
        assertEquals("R&D,R&D,R&D", nodes("/company/de*", XML) + "," + nodes("/company/dept/text()", XML) + ","
            + nodes("/company/element('dept')", XML));
        assertEquals("Steak", nodes("/root/menu/[2]/dish", JSON));
        assertEquals("Soup,Steak,Tart", nodes("//dish", JSON));
        assertEquals("1,2,3", nodes("(//employee)/@id", XML));
        // (//employee)[2] indexes the whole sequence. On the last line of this test, the
        // predicates apply in turn: salary > 4500 leaves Ann and Cy, and [2] then picks Cy.
        assertEquals("Bob", nodes("(//employee)[2]/name", XML));
        assertEquals("Ann,Bob,Cy", nodes("(/company)//name", XML));
        assertEquals("Cy", nodes("//employee[salary > 4500][2]/name", XML));
    }

    @Test
    void predicatesCountFromOne() {
        assertEquals("Ann", nodes("/company/employee[1]/name", XML));
        assertEquals("Cy", nodes("/company/employee[last()]/name", XML));
        assertEquals("Bob", nodes("/company/employee[position() = 2]/name", XML));
        // [1] takes each row's first item. No row starts with 4; the second row starts with 3, and
        // its string value is 34.
        assertEquals("", nodes("/root/m/*[[1] = 4]", JSON));
        assertEquals("34", nodes("/root/m/*[[1] = 3]", JSON));
    }

    @Test
    void operatorsApply() {
        assertEquals("true false", value("1 = 2 or 2 = 2") + " " + value("1 = 1 and 1 = 2"));
        // == and <> behave as = and != here. << and >> and their <<= and >>= forms also hold
        // between numbers.
        String[] trueOnes = {"1 = 1", "2 != 1", "1 == 1", "1 <> 2", "1 < 2", "2 <= 2", "3 > 2", "3 >= 3", "'a' === 'a'",
            "1 !== 2", "1 << 2", "1 <<= 1", "2 >> 1", "2 >>= 2", "'b' > 'a'", "//salary > 5500", "//salary = 4000"};
        for (String comparison : trueOnes) assertEquals("true", value(comparison), comparison);
        // The XML salary is expected to fail === against the number 5000.
        String[] falseOnes = {"1 != 1", "1 <> 1", "2 < 1", "//salary > 6000", "/company/employee[1]/salary === 5000"};
        for (String comparison : falseOnes) assertEquals("false", value(comparison), comparison);
        // Worked: 1 + 2 - 4 is -1, 6 div 4 is 1.5, 7 mod 3 is 1, --3 is 3, and .5 + 1 is 1.5.
        assertEquals("-1 1.5 1 3 1.5", value("1 + 2 - 4") + " " + value("6 div 4") + " " + value("7 mod 3") + " "
            + value("--3") + " " + value(".5 + 1"));
    }

    @Test
    void strictOperatorsCompareJsonTypes() {
        // Tart's price "30" equals 30 under ==, but matches only the string '30' under ===. !==
        // holds between a Number and a String. = compares the Number 30 and the String "30" as
        // strings, and they match. Null !== false() holds because the types differ.
        String[] trueOnes = {"/root/menu/[1]/price === 12", "/root/menu/[3]/price == 30", "/root/menu/[3]/price === '30'",
            "/root/menu/[1]/price !== '12'", "/root/menu/[1]/price << 13", "/root/menu/[2]/price = /root/menu/[3]/price",
            "/root/menu/[2]/vegan === false()", "/root/menu/[3]/vegan !== false()"};
        for (String comparison : trueOnes) assertEquals("true", run(comparison, JSON).toString(), comparison);
        // The same pairs fail under the strict forms because their JSON types differ. Null ===
        // false() fails as well.
        String[] falseOnes = {"/root/menu/[3]/price === 30", "/root/menu/[3]/price << 31", "/root/menu/[2]/price === /root/menu/[3]/price",
            "/root/menu/[3]/vegan === false()"};
        for (String comparison : falseOnes) assertEquals("false", run(comparison, JSON).toString(), comparison);
        // Under the plain =, Tart's null counts as false, so Tart matches along with Steak.
        assertEquals("Steak,Tart", nodes("/root/menu/*[vegan = false()]/dish", JSON));
    }
}
