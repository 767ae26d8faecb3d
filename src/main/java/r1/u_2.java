package r1;

import kotlinx.coroutines.ThreadContextElement;

/**
 * Two parallel slot arrays of the same length: values in {@code a} and the matching elements in
 * {@code b}.
 */
public final class u_2 {
    public final Object[] a;
    public final ThreadContextElement[] b;

    /**
     * Both arrays always have the same length. The context argument is not used here.
     */
    public u_2(kotlin.coroutines.CoroutineContext context, int size) {
        a = new Object[size];
        b = new ThreadContextElement[size];
    }
}
