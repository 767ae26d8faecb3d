package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.AppRule;
import ru.taltara.app.MainActivity;

public final
class SetRuleCoroutine
extends Z0.f_2
implements Function2 {
    public final MainActivity activity;
    public final String token;
    public Object value;

    public
    SetRuleCoroutine(MainActivity mainActivity, String str, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SetRuleCoroutine) h((CoroutineScope) obj, (Continuation) obj2)).j(Unit.INSTANCE);
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        SetRuleCoroutine setRuleCoroutine = new SetRuleCoroutine(this.activity, this.token, continuation);
        setRuleCoroutine.value = obj;
        return setRuleCoroutine;
    }

    @Override
    public final Object j(Object obj) {
        Object result;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        MainActivity mainActivity = this.activity;
        String str = this.token;
        try {
            // Always saves the fixed rule ("all", empty list, false). The activity's current
            // appRule is not consulted.
            result = mainActivity.helper.saveAppRule(str, new AppRule("all", EmptyList.INSTANCE, false));
        } catch (Throwable th) {
            // The failure is captured and returned, never thrown.
            result = ResultKt.createFailure(th);
        }
        return new V0.e(result);
    }
}
