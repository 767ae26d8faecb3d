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
    SendMessageJob(ChatActivity chatActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.text = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SendMessageJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SendMessageJob(this.activity, this.text, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (this.label == 0) {
            ResultKt.throwOnFailure(obj);
            this.label = 1;
            obj = BuildersKt.withContext(Dispatchers.getIO(), new LoadChatCoroutine(this.activity, this.text, null), this);
            if (obj == suspended) {
                return suspended;
            }
        } else {
            ResultKt.throwOnFailure(obj);
        }
        if (obj instanceof OkResult) {
            this.activity.renderMessages((List) ((OkResult) obj).value, false);
        } else if (obj instanceof FailResult) {
            this.activity.renderMessages(CollectionsKt.listOf(new ChatMessage("system", ((FailResult) obj).message, 0L, 0L)), false);
        }
        return Unit.INSTANCE;
    }
}
