/*
 * Continuation used to resume MainActivity.ensureOwnWireguardKey. Only host is set here; the other
 * public fields start empty.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/** Продолжение приостанавливаемого {@code MainActivity.ensureOwnWireguardKey}. */
public final class MainActivityContinuation extends ContinuationImpl {

    public MainActivity savedActivity;
    public Service savedService;
    public String firstText;
    public String secondText;
    public Object result;
    public int label;
    public final MainActivity host;

    public MainActivityContinuation(MainActivity host, Continuation continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // On re-entry, null is passed for the first and third arguments, and host and this
        // continuation are passed as the others.
        return MainActivity.ensureOwnWireguardKey(null, this.host, null, this);
    }
}
