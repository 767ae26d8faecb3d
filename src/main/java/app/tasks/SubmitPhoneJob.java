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
 * Saves the phone number from the chat's phone dialog: runs submitPhone (SubmitPhone.kt) with the token,
 * the input field and the device name.
 */
public final
class SubmitPhoneJob
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    public final String token;
    public final EditText input;
    public final String device;
    public int label;

    public
    SubmitPhoneJob(ChatActivity chatActivity, String token, EditText input, String device, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.token = token;
        this.input = input;
        this.device = device;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SubmitPhoneJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SubmitPhoneJob(this.activity, this.token, this.input, this.device, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (this.label == 0) {
            ResultKt.throwOnFailure(result);
            this.label = 1;
            if (SubmitPhoneKt.submitPhone(this.activity, this.token, this.input, this.device, this) == suspended) {
                return suspended;
            }
        } else {
            ResultKt.throwOnFailure(result);
        }
        return Unit.INSTANCE;
    }
}
