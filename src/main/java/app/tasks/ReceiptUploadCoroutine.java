/*
 * Three-state machine on label. 0 starts the file read on IO. 1 checks the bytes, resolves the
 * display name and starts the upload on IO. 2 handles the upload result. Each withContext may
 * suspend; invokeSuspend is then re-entered with the IO result, and label picks up where it left
 * off. A null read ends early with a message and no upload.
 */
package app.tasks;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import ru.taltara.app.Account;
import ru.taltara.app.MainActivity;

/**
 * Uploads a picked payment receipt: ReadUriBytes on IO, then SendPayReceipt with the file's display
 * name and the amount due; then clears loading, shows the outcome and refreshes the account.
 */
public final class ReceiptUploadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Uri uri;
    public final String token;
    /**
     * Holds the next step to run. It is written just before each suspension point, so a resume
     * never repeats a step.
     */
    public int label;

    public ReceiptUploadCoroutine(MainActivity activity, Uri uri, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.uri = uri;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReceiptUploadCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ReceiptUploadCoroutine(this.activity, this.uri, this.token, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MainActivity activity = this.activity;
        // A failure from either IO block is rethrown here on resume, before any UI update.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new ReadUriBytes(activity, this.uri, null), this);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        // Reached directly after a synchronous read, or on resume with label 1. A resume with
        // label 2 skips this block.
        if (this.label == 1) {
            byte[] bytes = (byte[]) result;
            if (bytes == null) {
                activity.setLoading(false);
                activity.showSnackbar("Не удалось прочитать файл");
                return Unit.INSTANCE;
            }
            // The last path segment is kept when the cursor is null or empty or the display name
            // is null.
            String name = this.uri.getLastPathSegment();
            // try-with-resources closes the cursor when the block ends. A null cursor is simply
            // not closed.
            try (Cursor cursor = activity.getContentResolver().query(this.uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
            }
            // The amount due, as the payment link is requested for it (nextAmount in whole rubles, 0 without an account).
            Account account = activity.account;
            // The cast drops fractions, so 499.9 is sent as "499".
            String amount = String.valueOf(account == null ? 0 : (int) account.getNextAmount());
            // Set before the upload so that a resume goes straight to the final result handling.
            this.label = 2;
            result = BuildersKt.withContext(Dispatchers.getIO(), new SendPayReceipt(activity, this.token, bytes, name, amount, null), this);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        activity.setLoading(false);
        if (result instanceof OkResult) {
            activity.showSnackbar("Чек отправлен");
            activity.refreshAccount();
        } else {
            // Any result that is not OkResult is cast to FailResult, and its message is translated
            // for display.
            activity.showSnackbar(ErrorMessages.translateError(((FailResult) result).message));
        }
        return Unit.INSTANCE;
    }
}
