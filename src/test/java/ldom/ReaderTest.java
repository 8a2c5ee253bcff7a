/*
 * Tests the XML and JSON readers. It covers reading from a string and from a file, the display
 * listing with document positions, and serializing back to indented text. It also covers the
 * faults reported by a reader and by Evaluator.validate. For JSON, the serialized text is read
 * again and must serialize to the same string.
 */
package ldom;

import static org.junit.jupiter.api.Assertions.*;

import hal.Evaluator;
import hal.Logger;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReaderTest {

    /**
     * The display shows the attribute as A&B, and serializing restores &amp; through
     * Escaper.escapeXML.
     */
    static final String XML = "<company name=\"A&amp;B\"><employee id=\"1\"><name>Ann</name></employee></company>";
    static final String JSON = "{\"s\":\"q\\\"b\\\\s\\u00e9\\tx\",\"n\":[1,2.5,-3e2],\"t\":true,\"f\":false,\"z\":null,\"o\":{},\"a\":[]}";

    @TempDir
    Path dir;

    @Test
    void xmlIsReadDisplayedAndSerialized() throws Exception {
        Document document = new XMLReader().readString(XML);
        assertFalse(document.errorOccurred());
        String display = document.display();
        assertTrue(display.contains("Element 0.0 company"), display);
        assertTrue(display.contains("Attribute 1.0: name=\"A&B\""), display);
        assertTrue(display.contains("Text 5.0: Ann"), display);
        String xml = "<company name=\"A&amp;B\">\n  <employee id=\"1\">\n    <name>\n      Ann\n    </name>\n  </employee>\n</company>\n";
        assertEquals(xml, document.serialize());
        Path file = Files.writeString(dir.resolve("c.xml"), XML);
        assertEquals(xml, new XMLReader().readFile(file.toString()).serialize());

        Document malformed = new XMLReader().readString("<a><b></a>");
        assertTrue(malformed.errorOccurred());
        assertTrue(malformed.errorIterator().next().contains("must be terminated"));
    }

    @Test
    void jsonIsSerializedToTheSameValue() throws Exception {
        Document document = new JSONReader().readString(JSON);
        assertFalse(document.errorOccurred());
        String json = document.serialize();
        // é comes out as the character itself, since Escaper.escape leaves characters from the
        // space upward alone. -3e2 prints as -300.
        assertEquals("{\n  \"s\":\"q\\\"b\\\\s\u00e9\\tx\",\n  \"n\":[\n    1,\n    2.5,\n    -300\n  ],\n"
            + "  \"t\":true,\n  \"f\":false,\n  \"z\":null,\n  \"o\":{},\n  \"a\":[]\n}", json);
        assertEquals(json, new JSONReader().readString(json).serialize());
        Path file = Files.writeString(dir.resolve("d.json"), JSON);
        assertEquals(json, new JSONReader().readFile(file.toString()).serialize());
        String display = document.display();
        assertTrue(display.contains("Element 0.0 root"), display);
        // Root is 0, s is 1, n is 2, and its items are 3 and 4. DataNode puts an item's type
        // attribute at +0.25 and its text at +0.5, so the first item's type sits at 3.25 and the
        // text 2.5 sits at 4.5.
        assertTrue(display.contains("Attribute 3.25: type=\"Number\""), display);
        assertTrue(display.contains("Text 4.5: 2.5"), display);
        Document built = new Document(Origin.JSON);
        // An element given the type String but no text child serializes as an empty JSON string.
        new Element(built, 0, "", "root").addNewChildElement("", "s", null).setAttribute("", "type", "String");
        assertEquals("{\n  \"s\":\"\"\n}", built.serialize());
    }

    @Test
    void jsonRootTakesTheGivenName() throws Exception {
        assertTrue(new JSONReader("data").readString("{\"a\":1}").display().contains("Element 0.0 data"));
        assertTrue(new JSONReader("data").readString("[1,2]").display().contains("Element 0.0 data"));
    }

    @Test
    void jsonFaultsAreReported() throws Exception {
        // The trailing comma is rejected, and the document is left empty.
        Document bad = new JSONReader().readString("{\"a\":1,}");
        assertTrue(bad.errorOccurred());
        assertEquals("Empty Document\n", bad.display());

        Logger logger = new Logger();
        // DataNode.depthFirstScan finds the repeated members. The inner object is an array item
        // with no name, so it is reported by its position, 3 (root 0, a 1, b 2). Its line comes
        // first because the scan reaches b before the second a.
        Evaluator.validate(new JSONReader().readString("{\"a\":1,\"b\":[{\"x\":1,\"x\":2}],\"a\":2}"), logger);
        assertEquals("The JSON expression is invalid because\n"
            + "the object at position 3 holds the member \"x\" more than once\n"
            + "the object \"root\" holds the member \"a\" more than once", logger.toString());
        logger = new Logger();
        Evaluator.validate(new JSONReader().readString(JSON), logger);
        assertFalse(logger.errorOccurred());
    }
}
