package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/** Fetches the diagnostics of a service and maps a successful answer to a ConnectionAnalysis. */
public final class ServiceDiagnosticsFetcher extends Z0.f_2 implements f1.p_2 {
   public final MainActivity activity;
   public final String token;
   public final Service service;

   public ServiceDiagnosticsFetcher(X0.d_2 completion, String token, MainActivity activity, Service service) {
      super(completion);
      this.activity = activity;
      this.token = token;
      this.service = service;
   }

   @Override
   public final X0.d_2 h(Object value, X0.d_2 completion) {
      return new ServiceDiagnosticsFetcher(completion, this.token, this.activity, this.service);
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((ServiceDiagnosticsFetcher) this.h(p1, (X0.d_2) p2)).j(V0.h_2.a);
   }

   @Override
   public final Object j(Object $result) {
      U.q_2.F($result);
      ApiResult response = ApiClient.request$default(this.activity.helper, "/v1/diag/" + this.service.getUsi(), null, this.token, null, 10);
      if (response instanceof OkResult) {
         JSONObject body = (JSONObject) ((OkResult) response).value;
         String verdict = body.optString("verdict");
         boolean online = body.optBoolean("online");
         Integer handshakeAgo = body.isNull("handshake_ago") ? null : Integer.valueOf(body.optInt("handshake_ago"));
         String traffic = null;
         if (!body.isNull("traffic")) {
            traffic = body.optString("traffic");
            if (m1.l_2.I(traffic)) {
               traffic = null;
            }
         }

         String status = body.optString("status");
         ConnectionAnalysis analysis = new ConnectionAnalysis(verdict, online, handshakeAgo, traffic, status);
         response = new OkResult(analysis);
      } else if (!(response instanceof FailResult)) {
         throw new V0.b_2();
      }

      return response;
   }
}
