package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;

public final
class GetStatusCoroutine
extends Z0.f_2
implements Function2 {
    public final MainActivity activity;
    public final String token;

    public
    GetStatusCoroutine(MainActivity mainActivity, String str, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetStatusCoroutine) h((CoroutineScope) obj, (Continuation) obj2)).j(Unit.INSTANCE);
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        return new GetStatusCoroutine(this.activity, this.token, continuation);
    }

    /**
     * There is no try/catch, so exceptions from fetchAppRule propagate. The result comes straight
     * from helper.
     */
    @Override
    public final Object j(Object obj) {
        ResultKt.throwOnFailure(obj);
        return this.activity.helper.fetchAppRule(this.token);
    }
}
