/*
 * Requests the config of one service by its usi through the activity's API client and extracts
 * server_id from the JSON body. create and invoke follow the usual suspend-lambda shape,
 * rebuilding the object with the same usi, token and activity for each new continuation.
 */
package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;

/** Fetches the server id of a service config; 0 when the request fails. */
public final class ServerIdFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;
   public final String token;
   public final int serviceUsi;

   public ServerIdFetcher(int usi, Continuation continuation, String token, MainActivity activity) {
      super(2, continuation);
      this.activity = activity;
      this.token = token;
      this.serviceUsi = usi;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new ServerIdFetcher(this.serviceUsi, continuation, this.token, this.activity);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((ServerIdFetcher) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      // The path is built from the usi, e.g. usi 42 gives GET /v1/config/42, authorised with the
      // token and sent without a body.
      ApiResult response = this.activity.api.request("/v1/config/" + this.serviceUsi, "GET", this.token, null);
      int serverId = 0;
      if (response instanceof OkResult) {
         // A missing or non-numeric server_id also yields 0, so callers cannot tell it apart from
         // a failed request.
         serverId = ((JSONObject) ((OkResult) response).value).optInt("server_id", 0);
      } else if (!(response instanceof FailResult)) {
         throw new NoWhenBranchMatchedException();
      }

      return serverId;
   }
}
