/*
 * Coroutine body that asks the activity's api to wait for a link, naming this install by its
 * stored device id and device key and passing the device string along. The store is read once per
 * value, and each read first checks that it is set. Exceptions from the store or the api are
 * wrapped as a Result failure and then mapped to null, so the caller gets either the api's value
 * or null.
 */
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
 * Coroutine body that waits for a link for this device and label. Any failure, including an unset
 * store, makes it return null.
 */
public final class LinkPollJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String device;
    /**
     * Set by create to the scope it received; invokeSuspend never reads it.
     */
    public Object scope;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The copy keeps activity and device, so each launch polls for the same device string.
        LinkPollJob job = new LinkPollJob(activity, device, continuation);
        job.scope = value;
        return job;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LinkPollJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public LinkPollJob(MainActivity activity, String device, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MainActivity activity = this.activity;
        String device = this.device;
        Object outcome;
        try {
            ApiClient api = activity.api;
            SettingsStore store = activity.store;
            // store is a late-set property on the activity; null means it has not been set yet,
            // and the throw below is caught by this try.
            if (store == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            // The first read generates a random id and commits it to preferences, so the first
            // poll may write to storage.
            String deviceId = store.getDeviceId();
            SettingsStore keyStore = activity.store;
            if (keyStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            // The key is the install's stored secret, which the store also generates and commits
            // on its first read.
            outcome = api.waitLink(deviceId, device, keyStore.getDeviceKey());
        } catch (Throwable error) {
            // Wrapping the error lets the instanceof check below map it to null.
            outcome = ResultKt.createFailure(error);
        }
        // a failed attempt yields null
        return !(outcome instanceof kotlin.Result.Failure) ? outcome : null;
    }
}
