package app.tasks;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltara.app.DevicesActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CoroutineScope;

public final class DevicesLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DevicesActivity activity;
    public final String token;

    public DevicesLoader(DevicesActivity devicesActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = devicesActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Each call runs on a fresh instance built by create.
        return ((DevicesLoader) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DevicesLoader(activity, this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            ApiClient apiClient = activity.api;
            String str = this.token;
            // The request goes to /v1/devices with the stored token.
            ApiResult result = apiClient.request("/v1/devices", "GET", str, null);
            // An OkResult is replaced by an OkResult holding the DeviceInfo list, and a FailResult
            // is returned as is. Any other result type throws NoWhenBranchMatchedException.
            if (result instanceof OkResult) {
                JSONArray array = ((JSONObject) ((OkResult) result).value).optJSONArray("devices");
                // A response without a "devices" array gives an empty list rather than a failure.
                if (array == null) {
                    array = new JSONArray();
                }
                IntRange intRange = RangesKt.until(0, array.length());
                ArrayList collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRange, 10));
                Iterator iterator = intRange.iterator();
                while (iterator.hasNext()) {
                    // An element that is not an object throws a JSONException, which is rethrown.
                    // Missing fields become "" or false through the opt* getters.
                    JSONObject it = array.getJSONObject(((IntIterator) iterator).nextInt());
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
                throw new NoWhenBranchMatchedException();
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
