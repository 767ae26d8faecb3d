package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class RegisterDeviceKeyTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final MainActivity activity;
	public final String token;
	public final Service service;
	public final String publicKey;

	/**
	 * The constructor argument order differs from the field order: continuation, token, publicKey,
	 * activity, service. create must keep this order.
	 */
	public RegisterDeviceKeyTask(Continuation continuation, String token, String publicKey, MainActivity activity, Service service) {
		super(2, continuation);
		this.activity = activity;
		this.token = token;
		this.service = service;
		this.publicKey = publicKey;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		ApiClient client = this.activity.api;
		int usi = this.service.getUsi();
		String publicKey = this.publicKey;
		// The token, the service's usi and the device key go to registerDeviceKey. The client's
		// result is returned as is.
		return client.registerDeviceKey(this.token, usi, publicKey);
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		Service service = this.service;
		String publicKey = this.publicKey;
		MainActivity activity = this.activity;
		return new RegisterDeviceKeyTask(continuation, this.token, publicKey, activity, service);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((RegisterDeviceKeyTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
