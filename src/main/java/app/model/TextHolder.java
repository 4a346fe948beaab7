/*
 * Holds one CharSequence, set at construction and read through getText.
 */
package app.model;

public class TextHolder {
    private CharSequence text;

    public TextHolder(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
