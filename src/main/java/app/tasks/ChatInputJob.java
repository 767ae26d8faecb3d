package app.tasks;

import android.widget.EditText;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.ChatActivity;

/**
 * Saves the phone number from the chat's phone dialog: runs sendChat (SendChat.kt) with the token,
 * the input field and the device name.
 */
public final
class ChatInputJob
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    public final String token;
    public final EditText input;
    public final String device;
    public int label;

    public
    ChatInputJob(ChatActivity chatActivity, String str, EditText editText, String str2, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.token = str;
        this.input = editText;
        this.device = str2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ChatInputJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ChatInputJob(this.activity, this.token, this.input, this.device, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (this.label == 0) {
            ResultKt.throwOnFailure(obj);
            this.label = 1;
            if (SendChatKt.sendChat(this.activity, this.token, this.input, this.device, this) == suspended) {
                return suspended;
            }
        } else {
            ResultKt.throwOnFailure(obj);
        }
        return Unit.INSTANCE;
    }
}
