package app.tasks;

import app.settings.SettingsStore;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body that waits for a link for this device and code. Any failure, including an unset
 * store, makes it return null.
 */
public final class ServerConnectJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String code;
    public Object scope;

    /**
     * The launching scope is copied onto the new instance; a plain constructor call would leave
     * scope null.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ServerConnectJob serverConnectJob = new ServerConnectJob(activity, code, continuation);
        serverConnectJob.scope = value;
        return serverConnectJob;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ServerConnectJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public ServerConnectJob(MainActivity activity, String code, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        MainActivity activity = this.activity;
        String code = this.code;
        Object fallback = null;
        Object outcome;
        try {
            ApiClient helper = activity.api;
            SettingsStore store = activity.store;
            // An unset store throws here, inside the try, so it becomes a null result instead of
            // escaping.
            if (store == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            String deviceId = store.getDeviceId();
            SettingsStore store1 = activity.store;
            if (store1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            // The device id and key both come from activity.store and are read just before the
            // call.
            outcome = helper.waitLink(deviceId, code, store1.getDeviceKey());
        } catch (Throwable t) {
            outcome = ResultKt.createFailure(t);
        }
        // a failed attempt yields null
        return !(outcome instanceof kotlin.Result.Failure) ? outcome : fallback;
    }
}
