package ldom;

/**
 * Escaper converts text to and from the escaped forms used in XML and JSON output.
 */
public class Escaper {

   /**
    * Escapes the characters that XML text and attribute values cannot hold as they are.
    * @param text to be escaped.
    * @return the text with &amp;, &lt;, &gt;, &quot; and &apos; replaced by entities.
    */
    public static String escapeXML (String text) {
        StringBuilder string = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> string.append("&amp;");
                case '<' -> string.append("&lt;");
                case '>' -> string.append("&gt;");
                case '"' -> string.append("&quot;");
                case '\'' -> string.append("&apos;");
                default -> string.append(c);
            }
        }
        return string.toString();
    }

   /**
    * Escapes text for the body of a JSON string.
    * @param text to be escaped.
    * @return the text with quotes, backslashes and control characters escaped.
    */
    public static String escape (String text) {
        StringBuilder string = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> string.append("\\\"");
                case '\\' -> string.append("\\\\");
                case '\b' -> string.append("\\b");
                case '\f' -> string.append("\\f");
                case '\n' -> string.append("\\n");
                case '\r' -> string.append("\\r");
                case '\t' -> string.append("\\t");
                default -> {
                    if (c < ' ') string.append(String.format("\\u%04x", (int) c));
                    else string.append(c);
                }
            }
        }
        return string.toString();
    }

   /**
    * Undoes the escapes of the body of a JSON string, including \\uXXXX.
    * @param text the body of a JSON string, as the JSON grammar accepts it.
    * @return the text that the escapes stand for.
    */
    public static String unescape (String text) {
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 >= text.length()) {
                string.append(c);
                continue;
            }
            c = text.charAt(++i);
            switch (c) {
                case 'b' -> string.append('\b');
                case 'f' -> string.append('\f');
                case 'n' -> string.append('\n');
                case 'r' -> string.append('\r');
                case 't' -> string.append('\t');
                case 'u' -> {
                    string.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i = i + 4;
                }
                default -> string.append(c);
            }
        }
        return string.toString();
    }
}
