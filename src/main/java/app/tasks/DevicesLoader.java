package app.tasks;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltara.app.DevicesActivity;

public final class DevicesLoader extends Z0.f_2 implements f1.p_2 {
    public final DevicesActivity activity;
    public final String token;

    public DevicesLoader(DevicesActivity devicesActivity, String str, X0.d_2 continuation) {
        super(continuation);
        this.activity = devicesActivity;
        this.token = str;
    }

    @Override
    public final Object c(Object obj, Object continuation) {
        // Each call runs on a fresh instance built by h.
        return ((DevicesLoader) h((n1.t_2) obj, (X0.d_2) continuation)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        return new DevicesLoader(activity, this.token, continuation);
    }

    @Override
    public final Object j(Object obj) {
        try {
            U.q_2.F(obj);
            ApiClient apiClient = activity.api;
            String str = this.token;
            // The request goes to /v1/devices with the stored token.
            ApiResult result = ApiClient.requestWithDefaults(apiClient, "/v1/devices", null, str, null, 10);
            // An OkResult is replaced by an OkResult holding the DeviceInfo list, and a FailResult
            // is returned as is. Any other result type throws V0.b_2.
            if (result instanceof OkResult) {
                JSONArray array = ((JSONObject) ((OkResult) result).value).optJSONArray("devices");
                // A response without a "devices" array gives an empty list rather than a failure.
                if (array == null) {
                    array = new JSONArray();
                }
                j1.a_2 intRange = U.q_2.H(0, array.length());
                ArrayList collection = new ArrayList(W0.f_2.K(intRange));
                Iterator iterator = intRange.iterator();
                while (((j1.b_2) iterator).c) {
                    // An element that is not an object throws a JSONException, which is rethrown.
                    // Missing fields become "" or false through the opt* getters.
                    JSONObject it = array.getJSONObject(((j1.b_2) iterator).a());
                    String id = it.optString("id");
                    String name = it.optString("name");
                    boolean isThis = it.optBoolean("this");
                    boolean online = it.optBoolean("online");
                    String uptime = it.optString("uptime_h");
                    String lastSeen = it.optString("last_seen_h");
                    String added = it.optString("added_h");
                    String version = it.optString("version");
                    String net = it.optString("net");
                    boolean naSvyazi = it.optBoolean("na_svyazi");
                    collection.add(new DeviceInfo(id, name, isThis, online, uptime, lastSeen, added, version, net, naSvyazi));
                }
                result = new OkResult(collection);
            } else if (!(result instanceof FailResult)) {
                throw new V0.b_2();
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
