package app.tasks;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import ru.taltara.app.MainActivity;

/** Same work as RuleSyncCoroutine (rule update, then installed-apps sync, for the token): it only delegates. */
public final class RuleSyncTask implements Function2<Object, Object, Object> {
    public final RuleSyncCoroutine body;

    public RuleSyncTask(MainActivity activity, String token, Continuation continuation) {
        this.body = new RuleSyncCoroutine(activity, token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return this.body.invoke(scope, completion);
    }
}
