package ldom;

/**
 * Identifies the origin of the Document in either XML or JSON.
*/
public enum Origin {
    /**
     * Document(Origin) maps null to JSON.
     */
    XML, JSON
}
