package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;

import ru.taltara.app.MainActivity;

/**
 * Calls requestWithId on the activity's api with the stored id and token.
 */
public final class ApiCallCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String token;

    public final int id;

    public ApiCallCoroutine(int i10, Continuation continuation, String str, MainActivity mainActivity) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.id = i10;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ApiCallCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the id, token and activity. The scope argument is not kept.
        return new ApiCallCoroutine(this.id, continuation, this.token, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return this.activity.api.requestWithId(this.id, this.token);
    }
}
