package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ProfileFetchJob extends Z0.f_2 implements Function2 {
    public final String token;
    public final MainActivity activity;

    @Override
    public final Continuation h(Object value, Continuation continuation) {
        return new ProfileFetchJob(activity, token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ProfileFetchJob) h((CoroutineScope) scope, (Continuation) continuation)).j(Unit.INSTANCE);
    }

    public ProfileFetchJob(MainActivity mainActivity, String token, Continuation continuation) {
        super(continuation);
        activity = mainActivity;
        this.token = token;
    }

    @Override
    public final Object j(Object result) {
        ResultKt.throwOnFailure(result);
        return activity.helper.getAccount(token);
    }
}
