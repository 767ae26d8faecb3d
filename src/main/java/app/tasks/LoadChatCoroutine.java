/*
 * Loads or posts chat messages and maps the reply into a list of ChatMessage objects. For a
 * support chat it uses the guest endpoint keyed by the stored device id and sends no token.
 * Otherwise it uses the token endpoint, and stops early with a FailResult when no token is stored.
 * A null text means fetch with GET and a non-null text is sent with POST; in both cases the
 * reply's messages array becomes the result. invoke builds a fresh instance via create and runs
 * the body once. Checked exceptions from JSON or URL encoding escape unwrapped through rethrow.
 */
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

public final
class LoadChatCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    /**
     * Message to send; null means only load the existing messages.
     */
    public final String text;

    public
    LoadChatCoroutine(ChatActivity chatActivity, String text, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.text = text;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadChatCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LoadChatCoroutine(this.activity, this.text, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ApiResult response;
            ResultKt.throwOnFailure(result);
            ChatActivity chatActivity = this.activity;
            boolean isSupport = chatActivity.isSupport();
            String text = this.text;
            ApiClient apiClient = chatActivity.api;
            if (isSupport) {
                SettingsStore store = chatActivity.store;
                // store is a late-initialized property. Reading it before it is set throws
                // UninitializedPropertyAccessException, so the throw null after the call is never
                // reached.
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String deviceId = store.getDeviceId();
                // Device label sent with a guest post; for example, maker "M" and model "X1" give
                // "M X1".
                String device = Build.MANUFACTURER + " " + Build.MODEL;
                apiClient.getClass();
                Intrinsics.checkNotNullParameter(device, "device");
                if (text == null) {
                    // The device id is URL-encoded as UTF-8 so that characters such as spaces or
                    // ampersands cannot break the query string; a space becomes +.
                    response = apiClient.request("/v1/guestchat?device_id=" + URLEncoder.encode(deviceId, "UTF-8"), "GET", null, null);
                } else {
                    String body = new JSONObject()
                            .put("device_id", deviceId)
                            .put("device", device)
                            .put("text", text)
                            .toString();
                    // Guest posts carry identity only in the JSON body, and the token argument is
                    // null.
                    response = apiClient.request("/v1/guestchat", "POST", null, body);
                }
                if (response instanceof OkResult) {
                    JSONArray messages = ((JSONObject) ((OkResult) response).value).optJSONArray("messages");
                    // A reply without a messages array is treated as an empty list rather than as
                    // an error.
                    if (messages == null) {
                        messages = new JSONArray();
                    }
                    // Capacity is preset to the array length. Each entry must be a JSON object, or
                    // getJSONObject throws JSONException, which escapes through rethrow.
                    ArrayList list = new ArrayList(messages.length());
                    int length = messages.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = messages.getJSONObject(i);
                        String who = item.optString("who");
                        Intrinsics.checkNotNullExpressionValue(who, "optString(...)");
                        String messageText = item.optString("text");
                        Intrinsics.checkNotNullExpressionValue(messageText, "optString(...)");
                        // A missing who or text becomes an empty string and a missing ts or id
                        // becomes 0, so incomplete entries still produce a ChatMessage.
                        list.add(new ChatMessage(who, messageText, item.optLong("ts"), item.optLong("id")));
                    }
                    return new OkResult(list);
                }
                if (response instanceof FailResult) {
                    return response;
                }
                // Any ApiResult other than OkResult or FailResult aborts the guest path here.
                throw new NoWhenBranchMatchedException();
            }
            SettingsStore store = chatActivity.store;
            if (store == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            String token = store.getToken();
            if (token == null) {
                // Without a stored token no request is made; the caller gets a FailResult with a
                // fixed message.
                return new FailResult("нет токена");
            }
            apiClient.getClass();
            if (text == null) {
                response = apiClient.request("/v1/chat", "GET", token, null);
            } else {
                String body = new JSONObject().put("text", text).toString();
                // Unlike the guest path, the token path sends only the text, because identity
                // comes from the token.
                response = apiClient.request("/v1/chat", "POST", token, body);
            }
            if (response instanceof OkResult) {
                JSONArray messages = ((JSONObject) ((OkResult) response).value).optJSONArray("messages");
                if (messages == null) {
                    messages = new JSONArray();
                }
                ArrayList list = new ArrayList(messages.length());
                int length = messages.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = messages.getJSONObject(i);
                    String who = item.optString("who");
                    Intrinsics.checkNotNullExpressionValue(who, "optString(...)");
                    String messageText = item.optString("text");
                    Intrinsics.checkNotNullExpressionValue(messageText, "optString(...)");
                    list.add(new ChatMessage(who, messageText, item.optLong("ts"), item.optLong("id")));
                }
                // response is reused to hold the mapped list. A FailResult falls through and is
                // returned unchanged.
                response = new OkResult(list);
            } else if (!(response instanceof FailResult)) {
                // Any ApiResult besides OkResult and FailResult aborts with
                // NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
            }
            return response;
        } catch (Throwable exception) {
            // Every throwable, including JSONException and UnsupportedEncodingException, leaves as
            // the same object; rethrow only lets checked ones past the compiler.
            throw rethrow(exception);
        }
    }

    // Пробрасывает проверяемые исключения (JSON, кодировка) без объявления в сигнатуре.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T makes the compiler treat the throw as unchecked. At runtime the
        // original exception is thrown as it is, and the declared return value is never produced.
        throw (T) thrown;
    }
}
