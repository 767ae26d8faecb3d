package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class ProxyRequestTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final MainActivity activity;
	public final String token;
	public final int rangeStart;
	public final int rangeEnd;

	/**
	 * Both range ends are stored exactly as given.
	 */
	public ProxyRequestTask(MainActivity activity, String token, int rangeStart, int rangeEnd, Continuation continuation) {
		super(2, continuation);
		this.activity = activity;
		this.token = token;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		ApiClient client = this.activity.api;
		int start = this.rangeStart;
		int end = this.rangeEnd;
		// The token and both range ends go unchanged to switchService. The client's result is the
		// task result.
		return client.switchService(this.token, start, end);
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		int start = this.rangeStart;
		int end = this.rangeEnd;
		MainActivity activity = this.activity;
		// Both range ends are copied, so every run sends the same range.
		return new ProxyRequestTask(activity, this.token, start, end, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ProxyRequestTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
