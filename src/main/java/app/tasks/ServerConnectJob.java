package app.tasks;

import app.storage.SettingsStore;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import ru.taltara.app.MainActivity;

/**
 * Coroutine body that waits for a link for this device and code. Any failure, including an unset
 * store, makes it return null.
 */
public final class ServerConnectJob extends Z0.f_2 implements Function2 {
    public final MainActivity activity;
    public final String code;
    public Object scope;

    /**
     * The launching scope is copied onto the new instance; a plain constructor call would leave
     * scope null.
     */
    @Override
    public final Continuation h(Object value, Continuation continuation) {
        ServerConnectJob serverConnectJob = new ServerConnectJob(activity, code, continuation);
        serverConnectJob.scope = value;
        return serverConnectJob;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ServerConnectJob) h((CoroutineScope) scope, (Continuation) continuation)).j(Unit.INSTANCE);
    }

    public ServerConnectJob(MainActivity activity, String code, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final Object j(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        MainActivity activity = this.activity;
        String code = this.code;
        Object fallback = null;
        Object outcome;
        try {
            ApiClient helper = activity.helper;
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
        return !(outcome instanceof V0.d_2) ? outcome : fallback;
    }
}
