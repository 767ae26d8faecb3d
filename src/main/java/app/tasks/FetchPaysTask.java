/*
 * Loads payment history for a HistoryActivity as a coroutine body. It sends a GET to /v1/pays with
 * the token through the activity's API client. On success it rewraps the JSON body as a pair of
 * parsed values, and a failure passes through untouched. create and invoke make a fresh instance
 * for each run.
 */
package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.HistoryActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FetchPaysTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final HistoryActivity activity;
	public final String token;

	public FetchPaysTask(HistoryActivity activity, String token, Continuation continuation) {
		super(2, continuation);
		this.activity = activity;
		this.token = token;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		ApiClient client = this.activity.api;
		ApiResult response = client.request("/v1/pays", "GET", this.token, null);
		// Success becomes a pair of the pays and charges arrays. FailResult is returned unchanged.
		// Any other result type throws.
		if (response instanceof OkResult) {
			// Splits the response into the payments list and the charges list
			JSONObject json = (JSONObject) ((OkResult) response).value;
			// The pair's first element is read from the "pays" key and its second from "charges",
			// both taken from the same JSON object. Callers must unpack the pair in that order.
			response = new OkResult(new Pair(ApiClient.parseMoney("pays", json), ApiClient.parseMoney("charges", json)));
		} else if (!(response instanceof FailResult)) {
			throw new NoWhenBranchMatchedException();
		}
		return response;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new FetchPaysTask(this.activity, this.token, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((FetchPaysTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
}
