package app.tasks;

import ru.taltara.app.MainActivity;

public final class ProxyRequestTask extends Z0.f_2 implements f1.p_2 {
	public final MainActivity activity;
	public final String token;
	public final int rangeStart;
	public final int rangeEnd;

	/**
	 * Both range ends are stored exactly as given.
	 */
	public ProxyRequestTask(MainActivity activity, String token, int rangeStart, int rangeEnd, X0.d_2 continuation) {
		super(continuation);
		this.activity = activity;
		this.token = token;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		ApiClient client = this.activity.helper;
		int start = this.rangeStart;
		int end = this.rangeEnd;
		// The token and both range ends go unchanged to requestProxy. The client's result is the
		// task result.
		return client.requestProxy(this.token, start, end);
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		int start = this.rangeStart;
		int end = this.rangeEnd;
		MainActivity activity = this.activity;
		// Both range ends are copied, so every run sends the same range.
		return new ProxyRequestTask(activity, this.token, start, end, continuation);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((ProxyRequestTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
