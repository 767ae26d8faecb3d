package r1;

import n1.j0_2;

/**
 * Two parallel slot arrays of the same length: values in {@code a} and the matching elements in
 * {@code b}.
 */
public final class u_2 {
    public final Object[] a;
    public final j0_2[] b;

    /**
     * Both arrays always have the same length. The context argument is not used here.
     */
    public u_2(X0.i context, int size) {
        a = new Object[size];
        b = new j0_2[size];
    }
}
