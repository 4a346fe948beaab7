/*
 * Declares a callback that takes two arguments and returns an R result.
 */
package func;

import core.Callback;

public interface BiCallback<P1, P2, R> extends Callback<R> {
    R apply(P1 p1, P2 p2);
}
