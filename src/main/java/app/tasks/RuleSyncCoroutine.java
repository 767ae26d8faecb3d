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
class RuleSyncCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public Object value;

    public
    RuleSyncCoroutine(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    /**
     * The value returned by invokeSuspend is discarded, so invoke always returns Unit.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        RuleSyncCoroutine coroutine = (RuleSyncCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        RuleSyncCoroutine copy = new RuleSyncCoroutine(this.activity, this.token, completion);
        copy.value = value;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String token = this.token;
        MainActivity activity = this.activity;
        ResultKt.throwOnFailure(result);
        try {
            SettingsStore store = activity.store;
            if (store == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            VpnHelpers.applyRuleUpdate(activity, store, token);
        } catch (Throwable error) {
            // The failure is dropped on purpose so syncInstalledApps still runs.
            ResultKt.createFailure(error);
        }
        // store is read again, so a missing store fails each step separately.
        try {
            SettingsStore store = activity.store;
            if (store == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            VpnHelpers.syncInstalledApps(activity, store, token);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
        return Unit.INSTANCE;
    }
}
