/*
 * Marks a callback with result type R that adds no methods beyond Callback.
 */
package func;

import core.Callback;

public interface ValueCallback<R> extends Callback<R> {}
