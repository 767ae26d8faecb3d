package app.tasks;

import app.diagnostics.VpnHelpers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;

import app.settings.SettingsStore;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Runs two independent steps with the same store and token. A failure in the first never prevents
 * the second.
 */
public final
class ClearStoreCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public Object value;

    public
    ClearStoreCoroutine(MainActivity mainActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
    }

    /**
     * The value returned by invokeSuspend is discarded, so invoke always returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ClearStoreCoroutine clearStoreCoroutine = (ClearStoreCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        clearStoreCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ClearStoreCoroutine clearStoreCoroutine = new ClearStoreCoroutine(this.activity, this.token, continuation);
        clearStoreCoroutine.value = obj;
        return clearStoreCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str = this.token;
        MainActivity mainActivity = this.activity;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        try {
            SettingsStore settingsStore = mainActivity.store;
            if (settingsStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            VpnHelpers.applyRuleUpdate(mainActivity, settingsStore, str);
        } catch (Throwable th) {
            // The failure is dropped on purpose so syncInstalledApps still runs.
            ResultKt.createFailure(th);
        }
        // store is read again, so a missing store fails each step separately.
        try {
            SettingsStore settingsStore2 = mainActivity.store;
            if (settingsStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            VpnHelpers.syncInstalledApps(mainActivity, settingsStore2, str);
        } catch (Throwable th2) {
            ResultKt.createFailure(th2);
        }
        return Unit.INSTANCE;
    }
}
