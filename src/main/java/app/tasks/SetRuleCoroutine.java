/*
 * Saves a fixed app rule for a token through the main activity's ApiClient. invoke builds a fresh
 * instance via create and runs the body once. The rule sent is always built from "all", an empty
 * list and false, whatever rule the activity currently holds.
 */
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
    public Object scope;

    public
    SetRuleCoroutine(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SetRuleCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        SetRuleCoroutine setRuleCoroutine = new SetRuleCoroutine(this.activity, this.token, continuation);
        setRuleCoroutine.scope = scope;
        return setRuleCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object outcome;
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        String token = this.token;
        try {
            // Any Throwable from saveAppRule, including one from building the rule, is captured as
            // a Result failure.
            outcome = mainActivity.api.saveAppRule(token, new AppRule("all", EmptyList.INSTANCE, false));
        } catch (Throwable error) {
            outcome = ResultKt.createFailure(error);
        }
        // Unlike ConnectCoroutine, the Failure wrapper is returned as it is. A caller therefore
        // receives either the value from saveAppRule or a kotlin.Result.Failure holding the
        // exception.
        return outcome;
    }
}
