/*
 * Calls the diagnostics endpoint for one service. On success it rebuilds the result with a
 * ConnectionAnalysis in place of the raw JSON; a FailResult passes through unchanged. It runs in
 * one suspend step with no suspension point, and the caller receives an ApiResult either way.
 */
package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

/** Fetches the diagnostics of a service and maps a successful answer to a ConnectionAnalysis. */
public final class ServiceDiagnosticsFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;
   public final String token;
   public final Service service;

   public ServiceDiagnosticsFetcher(Continuation completion, String token, MainActivity activity, Service service) {
      super(2, completion);
      this.activity = activity;
      this.token = token;
      this.service = service;
   }

   @Override
   public final Continuation create(Object scope, Continuation completion) {
      return new ServiceDiagnosticsFetcher(completion, this.token, this.activity, this.service);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ServiceDiagnosticsFetcher) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      ApiResult response = this.activity.api.request("/v1/diag/" + this.service.getUsi(), "GET", this.token, null);
      if (response instanceof OkResult) {
         JSONObject body = (JSONObject) ((OkResult) response).value;
         // optString gives "" for a missing verdict or status, and optBoolean gives false for a
         // missing online flag. An empty body therefore still builds an analysis.
         String verdict = body.optString("verdict");
         boolean online = body.optBoolean("online");
         // isNull is true both for a missing key and for JSON null, and either gives a null
         // handshakeAgo. A present non-numeric value becomes 0 through optInt.
         Integer handshakeAgo = body.isNull("handshake_ago") ? null : Integer.valueOf(body.optInt("handshake_ago"));
         String traffic = null;
         if (!body.isNull("traffic")) {
            traffic = body.optString("traffic");
            // Blank traffic such as "  " is treated the same as absent traffic.
            if (StringsKt.isBlank(traffic)) {
               traffic = null;
            }
         }

         String status = body.optString("status");
         ConnectionAnalysis analysis = new ConnectionAnalysis(verdict, online, handshakeAgo, traffic, status);
         // The same response variable is reused, so the success branch returns the new OkResult
         // and the failure branch returns the original object.
         response = new OkResult(analysis);
      } else if (!(response instanceof FailResult)) {
         throw new NoWhenBranchMatchedException();
      }

      return response;
   }
}
