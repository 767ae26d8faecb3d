/*
 * Reads the whole content behind a content Uri into a byte array, using the activity's
 * ContentResolver. It is meant to run as a coroutine body. invoke builds a fresh copy through
 * create and runs it at once. Any failure along the way, including a null stream, yields null
 * instead of an exception.
 */
package app.tasks;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import ru.taltara.app.MainActivity;

/** Читает всё содержимое по {@code Uri} в массив байтов; при любой ошибке возвращает {@code null}. */
public final class ReadUriBytes extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;
    public final MainActivity activity;
    public final Uri uri;

    public ReadUriBytes(MainActivity activity, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadUriBytes) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ReadUriBytes copy = new ReadUriBytes(activity, uri, completion);
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);

        Object outcome;
        try {
            InputStream input = activity.getContentResolver().openInputStream(uri);
            if (input == null) {
                // openInputStream can return null. That gives null with no exception, and there is
                // nothing to close.
                return null;
            }

            try {
                // The initial capacity is the stream's own estimate, but never below 8192 bytes.
                // For example, available() of 100 still allocates 8192.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(8192, input.available()));
                ByteStreamsKt.copyTo(input, bos, 8192);

                Object bytes = bos.toByteArray();
                Intrinsics.checkNotNullExpressionValue(bytes, "toByteArray(...)");

                outcome = bytes;
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable e2) {
                    // The stream is closed with the original error attached. The error is then
                    // rethrown to the outer catch, which turns it into a failure.
                    CloseableKt.closeFinally(input, e);
                    throw e2;
                }
            }
            CloseableKt.closeFinally(input, null);
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        // A captured failure becomes null, so callers cannot tell an empty or unreadable source
        // apart from an I/O error. Success returns the byte array.
        return outcome instanceof kotlin.Result.Failure ? null : outcome;
    }
}
