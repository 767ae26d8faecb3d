package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;

/** Fetches the server id of a service config; 0 when the request fails. */
public final class ServerIdFetcher extends Z0.f_2 implements f1.p_2 {
   public final MainActivity activity;
   public final String token;
   public final int serviceUsi;

   public ServerIdFetcher(int usi, X0.d_2 completion, String token, MainActivity activity) {
      super(completion);
      this.activity = activity;
      this.token = token;
      this.serviceUsi = usi;
   }

   @Override
   public final X0.d_2 h(Object value, X0.d_2 completion) {
      return new ServerIdFetcher(this.serviceUsi, completion, this.token, this.activity);
   }

   @Override
   public final Object c(Object p1, Object p2) {
      return ((ServerIdFetcher) this.h(p1, (X0.d_2) p2)).j(V0.h_2.a);
   }

   @Override
   public final Object j(Object $result) {
      U.q_2.F($result);
      ApiResult response = ApiClient.request$default(this.activity.helper, "/v1/config/" + this.serviceUsi, null, this.token, null, 10);
      int serverId = 0;
      if (response instanceof OkResult) {
         serverId = ((JSONObject) ((OkResult) response).value).optInt("server_id", 0);
      } else if (!(response instanceof FailResult)) {
         throw new V0.b_2();
      }

      return serverId;
   }
}
