/*
 * Fetches chat messages for a token and an id through the chat activity's ApiClient. The result is
 * the fetched value, or null if the call throws. invoke builds a fresh instance via create, which
 * stores the scope in value, then runs the body once without suspending.
 */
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
    LoadMessageCoroutine(ChatActivity chatActivity, String token, long id, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.token = token;
        this.id = id;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadMessageCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        LoadMessageCoroutine coroutine = new LoadMessageCoroutine(this.activity, this.token, this.id, completion);
        coroutine.value = value;
        return coroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object messages;
        ResultKt.throwOnFailure(result);
        try {
            // Any Throwable from getChatMessages is captured as a Result failure instead of
            // leaving the coroutine.
            messages = this.activity.api.getChatMessages(this.token, this.id);
        } catch (Throwable error) {
            messages = ResultKt.createFailure(error);
        }
        // A failure is turned into null, so the caller sees null instead of the exception and
        // cannot learn its cause.
        return messages instanceof Result.Failure ? null : messages;
    }
}
