package app.tasks;

import java.util.List;

import ru.taltara.app.AppRule;
import ru.taltara.app.AppsActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body that saves a mode and its packages as an app rule for the token.
 */
public final class AppRuleSaveJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String mode;
    public final List packages;
    public final AppsActivity activity;
    public final String token;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AppRuleSaveJob(activity, token, mode, packages, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AppRuleSaveJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public AppRuleSaveJob(AppsActivity activity, String token, String mode, List packages,
                          Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.mode = mode;
        this.packages = packages;
    }

    /**
     * A new AppRule is built from the mode and the packages as given, with the flag false. The api's
     * result is returned unchanged.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return activity.api.saveAppRule(token,
                new AppRule(mode, packages, false));
    }
}
