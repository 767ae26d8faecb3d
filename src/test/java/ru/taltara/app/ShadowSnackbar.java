package ru.taltara.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * A snackbar shown while another is on show waits in SnackbarManager, weakly referenced only, until the other
 * has slid out; a GC in the tests' busy JVM would drop it. The tests keep each shown snackbar until the next test.
 */
@Implements(className = ShadowSnackbar.BAR, isInAndroidSdk = false)
public class ShadowSnackbar {
    static final String BAR = "com.google.android.material.snackbar.BaseTransientBottomBar";
    static final List<Object> kept = new ArrayList<>();

    @RealObject
    private Object bar;

    @Implementation
    protected void show() {
        kept.add(bar);
        reflector(Real.class, bar).show();
    }

    @ForType(className = BAR)
    interface Real {
        @Direct
        void show();
    }
}
