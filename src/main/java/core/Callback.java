package core;

/**
 * A callback producing a result of type R; the sub-interfaces (func.BiCallback,
 * func.ValueCallback) say how it is called.
 */
public interface Callback<R> {
}
