package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import app.settings.SettingsStore;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LinkDeviceJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String code;
    public final String device;

    public LinkDeviceJob(MainActivity mainActivity, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.code = str;
        this.device = str2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LinkDeviceJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.code;
        String str2 = this.device;
        return new LinkDeviceJob(this.activity, str, str2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            String str = this.code;
            String str2 = this.device;
            ResultKt.throwOnFailure(obj);
            ApiClient apiClient = this.activity.api;
            SettingsStore settingsStore = this.activity.store;
            if (settingsStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            String deviceId = settingsStore.getDeviceId();
            // The body carries the code, the device value and the stored device id. JSONObject.put
            // can throw the checked JSONException.
            JSONObject put = new JSONObject().put("code", str).put("device", str2).put("device_id", deviceId);
            ApiResult request$default = apiClient.request("/v1/link", "POST", null, put.toString());
            if (request$default instanceof OkResult) {
                String optString = ((JSONObject) ((OkResult) request$default).value).optString("token");
                // A success reply whose token fails this check becomes a failure with a
                // user-facing message instead of an OkResult.
                if (StringsKt.isBlank(optString)) {
                    return new FailResult("Сервер не выдал токен", 6, null);
                }
                return new OkResult(optString);
            } else if ((request$default instanceof FailResult)) {
                return request$default;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает исключение как есть, в том числе проверяемое JSONException.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so a checked exception gets past the compiler.
        // The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
