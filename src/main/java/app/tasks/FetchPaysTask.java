package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.HistoryActivity;

/**
 * Background task that loads the payment history for the given token and reshapes a successful
 * reply.
 */
public final class FetchPaysTask extends Z0.f_2 implements f1.p_2 {
	public final HistoryActivity activity;
	public final String token;

	public FetchPaysTask(HistoryActivity activity, String token, X0.d_2 continuation) {
		super(continuation);
		this.activity = activity;
		this.token = token;
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		ApiClient client = this.activity.state;
		String token = this.token;
		// The literal 10 is passed through to ApiClient.request unchanged.
		ApiResult response = ApiClient.request(client, "/v1/pays", null, token, null, 10);
		// Success becomes a pair of the pays and charges arrays. ApiFailure is returned unchanged.
		// Any other result type throws.
		if (response instanceof ApiSuccess) {
			// Splits the response into the payments list and the charges list
			JSONObject json = (JSONObject) ((ApiSuccess) response).value;
			response = new ApiSuccess(new V0.c_2(ApiClient.readArray("pays", json), ApiClient.readArray("charges", json)));
		} else if (!(response instanceof ApiFailure)) {
			throw new V0.b_2();
		}
		return response;
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		// Each continuation gets its own copy carrying the activity and token.
		return new FetchPaysTask(this.activity, this.token, continuation);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((FetchPaysTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
