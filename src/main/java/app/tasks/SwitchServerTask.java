package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class SwitchServerTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final MainActivity activity;
	public final String token;
	public final int serviceId;
	public final int targetUsi;

	/**
	 * Both service ids are stored exactly as given.
	 */
	public SwitchServerTask(MainActivity activity, String token, int serviceId, int targetUsi, Continuation completion) {
		super(2, completion);
		this.activity = activity;
		this.token = token;
		this.serviceId = serviceId;
		this.targetUsi = targetUsi;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		ApiClient client = this.activity.api;
		int serviceId = this.serviceId;
		int targetUsi = this.targetUsi;
		// The token and both service ids go unchanged to switchService. The client's result is the
		// task result.
		return client.switchService(this.token, serviceId, targetUsi);
	}

	@Override
	public final Continuation create(Object scope, Continuation completion) {
		int serviceId = this.serviceId;
		int targetUsi = this.targetUsi;
		MainActivity activity = this.activity;
		// Both service ids are copied, so every run sends the same switch.
		return new SwitchServerTask(activity, this.token, serviceId, targetUsi, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((SwitchServerTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
}
