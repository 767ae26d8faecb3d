package app.tasks;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.ChatActivity;

public final
class LoadMessageCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    public final long id;
    public final String token;
    public Object value;

    public
    LoadMessageCoroutine(ChatActivity chatActivity, String str, long j, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.token = str;
        this.id = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadMessageCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        LoadMessageCoroutine loadMessageCoroutine = new LoadMessageCoroutine(this.activity, this.token, this.id, continuation);
        loadMessageCoroutine.value = obj;
        return loadMessageCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        ChatActivity chatActivity = this.activity;
        String str = this.token;
        long j = this.id;
        try {
            // The result of getChatMessages is returned as-is on success, whatever its type.
            result = chatActivity.api.getChatMessages(str, j);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // Any exception becomes null. Callers must treat null as a failed load, not as an empty
        // list.
        return result instanceof Result.Failure ? null : result;
    }
}
