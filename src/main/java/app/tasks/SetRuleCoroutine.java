package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.AppRule;
import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class SetRuleCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public Object value;

    public
    SetRuleCoroutine(MainActivity mainActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SetRuleCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetRuleCoroutine setRuleCoroutine = new SetRuleCoroutine(this.activity, this.token, continuation);
        setRuleCoroutine.value = obj;
        return setRuleCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        MainActivity mainActivity = this.activity;
        String str = this.token;
        try {
            // Always saves the fixed rule ("all", empty list, false). The activity's current
            // appRule is not consulted.
            result = mainActivity.api.saveAppRule(str, new AppRule("all", EmptyList.INSTANCE, false));
        } catch (Throwable th) {
            // The failure is captured and returned, never thrown.
            result = ResultKt.createFailure(th);
        }
        return result;
    }
}
