/*
 * Continuation used to resume UpdateManager.disableVpn. It holds the owner, the last resumed value
 * and a label, and every resume passes this same object back into disableVpn.
 */
package app.tasks;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Продолжение приостанавливаемого {@code UpdateManager.disableVpn}. */
public final class DisableVpnContinuation extends ContinuationImpl {

    public UpdateManager savedOwner;
    public Object result;
    public int label;
    public final UpdateManager owner;

    public DisableVpnContinuation(UpdateManager owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set on label before re-entry. The lower bits still hold whatever step
        // disableVpn stored there.
        this.label |= Integer.MIN_VALUE;
        return UpdateManager.disableVpn(this.owner, this);
    }
}
