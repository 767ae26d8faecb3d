package app.tasks;

import android.os.Build;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.ChatActivity;
import ru.taltara.app.ChatMessage;

import app.settings.SettingsStore;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * A null text fetches the message list. A non-null text posts it, and the list in the response is
 * used. Both modes map messages the same way.
 */
public final
class LoadChatCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    public final String text;

    public
    LoadChatCoroutine(ChatActivity chatActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.text = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadChatCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadChatCoroutine(this.activity, this.text, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ApiResult send;
            ResultKt.throwOnFailure(obj);
            int i = ChatActivity.DEFAULT_STATE;
            ChatActivity chatActivity = this.activity;
            boolean isSupport = chatActivity.isSupport();
            String str = this.text;
            ApiClient apiClient = chatActivity.api;
            // Guest chat identifies the user by device_id and sends no auth token. The non-support
            // path below requires a stored token.
            if (isSupport) {
                SettingsStore settingsStore = chatActivity.store;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String deviceId = settingsStore.getDeviceId();
                // The device label is MANUFACTURER and MODEL joined by a single space.
                String str2 = Build.MANUFACTURER + " " + Build.MODEL;
                apiClient.getClass();
                Intrinsics.checkNotNullParameter(str2, "device");
                // The device id is URL-encoded as UTF-8, so spaces or '&' cannot break the query
                // string.
                if (str == null) {
                    send = apiClient.request("/v1/guestchat?device_id=" + URLEncoder.encode(deviceId, "UTF-8"), "GET", null, null);
                } else {
                    String jSONObject = new JSONObject()
                            .put("device_id", deviceId)
                            .put("device", str2)
                            .put("text", str)
                            .toString();
                    send = apiClient.request("/v1/guestchat", "POST", null, jSONObject);
                }
                if (send instanceof OkResult) {
                    JSONArray optJSONArray = ((JSONObject) ((OkResult) send).value).optJSONArray("messages");
                    // A missing or non-array messages field is treated as an empty list, not an
                    // error.
                    if (optJSONArray == null) {
                        optJSONArray = new JSONArray();
                    }
                    ArrayList arrayList = new ArrayList(optJSONArray.length());
                    int length = optJSONArray.length();
                    for (int i2 = 0; i2 < length; i2++) {
                        // getJSONObject throws JSONException if an element is not an object. That
                        // reaches the caller through rethrow.
                        JSONObject jSONObject2 = optJSONArray.getJSONObject(i2);
                        String optString = jSONObject2.optString("who");
                        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                        String optString2 = jSONObject2.optString("text");
                        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                        // Missing fields do not fail. who and text become empty strings, and ts
                        // and id become 0.
                        arrayList.add(new ChatMessage(optString, optString2, jSONObject2.optLong("ts"), jSONObject2.optLong("id")));
                    }
                    return new OkResult(arrayList);
                }
                if (send instanceof FailResult) {
                    return send;
                }
                throw new NoWhenBranchMatchedException();
            }
            SettingsStore settingsStore2 = chatActivity.store;
            if (settingsStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            String token = settingsStore2.getToken();
            // Without a stored token no request is made. A FailResult is returned instead.
            if (token == null) {
                return new FailResult("нет токена", 6, null);
            }
            apiClient.getClass();
            if (str == null) {
                send = apiClient.request("/v1/chat", "GET", token, null);
            } else {
                String jSONObject3 = new JSONObject().put("text", str).toString();
                send = apiClient.request("/v1/chat", "POST", token, jSONObject3);
            }
            if (send instanceof OkResult) {
                JSONArray optJSONArray2 = ((JSONObject) ((OkResult) send).value).optJSONArray("messages");
                if (optJSONArray2 == null) {
                    optJSONArray2 = new JSONArray();
                }
                ArrayList arrayList2 = new ArrayList(optJSONArray2.length());
                int length2 = optJSONArray2.length();
                for (int i3 = 0; i3 < length2; i3++) {
                    JSONObject jSONObject4 = optJSONArray2.getJSONObject(i3);
                    String optString3 = jSONObject4.optString("who");
                    Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                    String optString4 = jSONObject4.optString("text");
                    Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
                    arrayList2.add(new ChatMessage(optString3, optString4, jSONObject4.optLong("ts"), jSONObject4.optLong("id")));
                }
                // send is reused to hold the mapped list. A FailResult falls through and is
                // returned unchanged.
                send = new OkResult(arrayList2);
            } else if (!(send instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            return send;
        } catch (Throwable exception) {
            // Checked exceptions (JSON, encoding) propagate without being wrapped.
            throw rethrow(exception);
        }
    }

    // Пробрасывает проверяемые исключения (JSON, кодировка) без объявления в сигнатуре.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
