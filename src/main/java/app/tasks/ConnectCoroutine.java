package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class ConnectCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public Object value;

    public
    ConnectCoroutine(MainActivity mainActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConnectCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ConnectCoroutine connectCoroutine = new ConnectCoroutine(this.activity, this.token, continuation);
        connectCoroutine.value = obj;
        return connectCoroutine;
    }

    /**
     * Starts the tunnel with the activity's appRule as it is when this runs, not when the task was
     * created.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        MainActivity mainActivity = this.activity;
        String str = this.token;
        try {
            TunnelManager.instance.start(mainActivity, str, mainActivity.appRule);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : result;
    }
}
