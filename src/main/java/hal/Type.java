/*
 * Tags which field of a Result holds that result's value.
 */
package hal;

/**
 * The type of a result.
 */

public enum Type {
    UNION,
    SEQUENCE,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL;
}
