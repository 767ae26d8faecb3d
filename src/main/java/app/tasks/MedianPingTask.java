/*
 * Coroutine body that reads the activity's median ping and returns it boxed as an Integer. invoke
 * makes a fresh copy through create and runs that copy's body once with Unit as the resume value.
 * The body has no suspension point, so the result comes back in the same call.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class MedianPingTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final MainActivity activity;

	public MedianPingTask(MainActivity activity, Continuation continuation) {
		super(2, continuation);
		this.activity = activity;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		// A failed resume value is rethrown before medianPing is called.
		ResultKt.throwOnFailure(result);
		// The activity's median sample is boxed as the Integer result.
		int sample = MainActivity.medianPing(this.activity);
		return new Integer(sample);
	}

	@Override
	public final Continuation create(Object value, Continuation continuation) {
		// Each continuation gets a fresh instance that carries only the activity.
		return new MedianPingTask(this.activity, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		// The scope argument is not used by create, so any value works here.
		return ((MedianPingTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
