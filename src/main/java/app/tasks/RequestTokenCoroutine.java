package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

import app.settings.SettingsStore;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class RequestTokenCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Service service;
    public final String token;
    public Object value;

    public
    RequestTokenCoroutine(Continuation continuation, String str, MainActivity mainActivity, Service service) {
        super(2, continuation);
        this.activity = mainActivity;
        this.service = service;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RequestTokenCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Each launch gets a fresh copy that keeps the scope in value. The token passed at
     * construction is carried over unchanged.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Service service = this.service;
        RequestTokenCoroutine requestTokenCoroutine = new RequestTokenCoroutine(continuation, this.token, this.activity, service);
        requestTokenCoroutine.value = obj;
        return requestTokenCoroutine;
    }

    /**
     * Two tokens are involved. The stored token is read at run time and sent as the auth token.
     * The constructor token is used only to derive the public key.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        MainActivity mainActivity = this.activity;
        Service service = this.service;
        String str = this.token;
        try {
            ApiClient apiClient = mainActivity.api;
            SettingsStore settingsStore = mainActivity.store;
            // Reading store before it is set throws UninitializedPropertyAccessException. The
            // catch below turns that into a failure result.
            if (settingsStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            // A missing stored token is sent as an empty string rather than aborting the request.
            String token = settingsStore.getToken();
            if (token == null) {
                token = "";
            }
            result = apiClient.registerDeviceKey(token, service.getUsi(), TunnelManager.derivePublicKey(str));
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : result;
    }
}
