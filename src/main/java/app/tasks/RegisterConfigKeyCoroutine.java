/*
 * Coroutine body used in connectTunnel's rollback. It derives a public key from a config and
 * registers it with the server for one service. Any exception, including an unset store or a throw
 * from key derivation, is caught and returned as the Throwable itself, which connectTunnel's
 * asResult turns into a failed Result. Otherwise the api's value is returned.
 */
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
class RegisterConfigKeyCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Service service;
    public final String config;
    /**
     * Set by create; invokeSuspend never reads it.
     */
    public Object scope;

    public
    RegisterConfigKeyCoroutine(Continuation continuation, String config, MainActivity activity, Service service) {
        super(2, continuation);
        this.activity = activity;
        this.service = service;
        this.config = config;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RegisterConfigKeyCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Each launch gets a fresh copy that keeps the scope in this.scope. The config passed at
     * construction is carried over unchanged.
     */
    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        Service service = this.service;
        RegisterConfigKeyCoroutine registerConfigKeyCoroutine = new RegisterConfigKeyCoroutine(continuation, this.config, this.activity, service);
        registerConfigKeyCoroutine.scope = scope;
        return registerConfigKeyCoroutine;
    }

    /**
     * The stored token is read at run time and sent as the auth token. The config given to the
     * constructor is used only to derive the public key.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        Object outcome;
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        Service service = this.service;
        String config = this.config;
        try {
            ApiClient apiClient = mainActivity.api;
            SettingsStore settingsStore = mainActivity.store;
            // An unset store throws the uninitialised-property exception, which the catch below
            // turns into the returned Throwable.
            if (settingsStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            String token = settingsStore.getToken();
            // With no stored token the request is still made, with an empty token.
            if (token == null) {
                token = "";
            }
            // Derivation runs inside the try, so if it throws, the exception is returned as the
            // result rather than thrown.
            outcome = apiClient.registerDeviceKey(token, service.getUsi(), TunnelManager.derivePublicKey(config));
        } catch (Throwable error) {
            outcome = ResultKt.createFailure(error);
        }
        // Unwraps a captured failure so the caller gets the exception object, not the
        // Result.Failure wrapper.
        return outcome instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) outcome).exception : outcome;
    }
}
