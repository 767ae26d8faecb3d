package app.tasks;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import ru.taltara.app.ChatActivity;
import ru.taltara.app.ChatMessage;

/**
 * Sends the typed chat text: LoadChatCoroutine with a non-null text posts it on the IO dispatcher
 * and returns the new message list, which is drawn. A failure is shown as a system message.
 */
public final
class SendMessageJob
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    public final String text;
    public int label;

    public
    SendMessageJob(ChatActivity chatActivity, String text, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.text = text;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SendMessageJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SendMessageJob(this.activity, this.text, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (this.label == 0) {
            ResultKt.throwOnFailure(result);
            this.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new LoadChatCoroutine(this.activity, this.text, null), this);
            if (result == suspended) {
                return suspended;
            }
        } else {
            ResultKt.throwOnFailure(result);
        }
        if (result instanceof OkResult) {
            this.activity.renderMessages((List) ((OkResult) result).value, false);
        } else if (result instanceof FailResult) {
            this.activity.renderMessages(CollectionsKt.listOf(new ChatMessage("system", ((FailResult) result).message, 0L, 0L)), false);
        }
        return Unit.INSTANCE;
    }
}
