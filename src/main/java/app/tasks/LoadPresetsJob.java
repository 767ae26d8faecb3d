package app.tasks;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltara.app.AppsActivity;

public final class LoadPresetsJob extends Z0.f_2 implements f1.p_2 {
    public final AppsActivity activity;

    public LoadPresetsJob(AppsActivity appsActivity, X0.d_2 continuation) {
        super(continuation);
        this.activity = appsActivity;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((LoadPresetsJob) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        return new LoadPresetsJob(this.activity, continuation);
    }

    @Override
    public final Object j(Object obj) {
        try {
            ApiResult request$default;
            JSONArray optJSONArray;
            U.q_2.F(obj);
            ApiClient apiClient = this.activity.api;
            // No method, token or body is passed here.
            request$default = ApiClient.request$default(apiClient, "/v1/preset", null, null, null, 14);
            if (request$default instanceof OkResult) {
                optJSONArray = ((JSONObject) ((OkResult) request$default).value).optJSONArray("packages");
                // A missing or non-array "packages" field gives an empty range. The result is then
                // an empty list, not a failure.
                j1.a_2 until = U.q_2.H(0, optJSONArray != null ? optJSONArray.length() : 0);
                ArrayList arrayList2 = new ArrayList(W0.f_2.K(until));
                Iterator it = until.iterator();
                while (((j1.b_2) it).c) {
                    int nextInt = ((j1.b_2) it).a();
                    // An element that getString rejects throws JSONException, which the catch
                    // below rethrows unchanged.
                    arrayList2.add(optJSONArray.getString(nextInt));
                }
                return new OkResult(arrayList2);
            } else if ((request$default instanceof FailResult)) {
                return request$default;
            } else {
                throw new V0.b_2();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает исключение как есть, в том числе проверяемое JSONException.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
