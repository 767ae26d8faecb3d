package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

public final class ConnectTask extends Z0.f_2 implements f1.p_2 {
	public final MainActivity activity;
	public final String token;
	public final Service service;
	public final String region;

	/**
	 * The constructor argument order differs from the field order: continuation, token, region,
	 * activity, service. h must keep this order.
	 */
	public ConnectTask(X0.d_2 continuation, String token, String region, MainActivity activity, Service service) {
		super(continuation);
		this.activity = activity;
		this.token = token;
		this.service = service;
		this.region = region;
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		ApiClient client = this.activity.helper;
		int usi = this.service.getUsi();
		String region = this.region;
		// The token, the service's usi and the chosen region go to registerDeviceKey. The client's
		// result is returned as is.
		return client.registerDeviceKey(this.token, usi, region);
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		Service service = this.service;
		String region = this.region;
		MainActivity activity = this.activity;
		return new ConnectTask(continuation, this.token, region, activity, service);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((ConnectTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
