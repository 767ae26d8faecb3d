/*
 * Fetches the device list for a token from "/v1/devices" through activity.api and turns the JSON
 * reply into a list of DeviceInfo objects, as the body of a Kotlin coroutine. invoke makes a fresh
 * copy through create and runs invokeSuspend on it. invokeSuspend wraps the parsed list in a new
 * OkResult and returns a FailResult unchanged.
 */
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

    /**
     * The arity 2 passed to the super constructor matches the two arguments of Function2.invoke.
     */
    public DevicesLoader(DevicesActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call runs on a fresh instance built by create.
        return ((DevicesLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The incoming value is ignored; the copy shares activity and token and only takes the new
        // continuation.
        return new DevicesLoader(activity, this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows the failure if the coroutine was resumed with a failed result, so no
            // request is sent in that case.
            ResultKt.throwOnFailure(result);
            ApiResult response = activity.api.request("/v1/devices", "GET", this.token, null);
            // An OkResult is replaced by an OkResult holding the DeviceInfo list, and a FailResult
            // is returned as is. Any other result type throws NoWhenBranchMatchedException.
            if (response instanceof OkResult) {
                JSONArray array = ((JSONObject) ((OkResult) response).value).optJSONArray("devices");
                // A reply with no "devices" array gives an empty array, so the caller gets an
                // OkResult with an empty list rather than an error.
                if (array == null) {
                    array = new JSONArray();
                }
                IntRange indices = RangesKt.until(0, array.length());
                // The range size becomes the initial capacity; for example, 3 entries give a list
                // sized 3.
                ArrayList devices = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    // A non-object element makes getJSONObject throw a JSONException, which ends
                    // the whole load through the catch below.
                    JSONObject item = array.getJSONObject(((IntIterator) iterator).nextInt());
                    // Absent string keys become "" and absent boolean keys become false, so a
                    // sparse entry still yields a DeviceInfo.
                    String id = item.optString("id");
                    String name = item.optString("name");
                    boolean isThis = item.optBoolean("this");
                    boolean online = item.optBoolean("online");
                    String uptime = item.optString("uptime_h");
                    String lastSeen = item.optString("last_seen_h");
                    String added = item.optString("added_h");
                    String version = item.optString("version");
                    String net = item.optString("net");
                    boolean naSvyazi = item.optBoolean("na_svyazi");
                    devices.add(new DeviceInfo(id, name, isThis, online, uptime, lastSeen, added, version, net, naSvyazi));
                }
                response = new OkResult(devices);
            } else if (!(response instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            return response;
        } catch (Throwable thrown) {
            // The original throwable is thrown as is, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
