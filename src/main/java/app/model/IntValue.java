/*
 * Type whose only member is a public constructor taking an int.
 */
package app.model;

public class IntValue {

    public IntValue(int value) {
    }
}
