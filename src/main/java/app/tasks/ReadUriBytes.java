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
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadUriBytes) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ReadUriBytes ru_ = new ReadUriBytes(activity, uri, continuation);
        ru_.scope = obj;
        return ru_;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A null stream from the resolver yields null, the same as a failure.
        ResultKt.throwOnFailure(obj);
        CoroutineScope $this$block = (CoroutineScope) this.scope;
        MainActivity $this$readUriBytes_u24lambda_u243 = activity;
        Uri uri2 = uri;

        Object result;
        try {
            InputStream input = $this$readUriBytes_u24lambda_u243.getContentResolver().openInputStream(uri2);
            if (input == null) {
                return null;
            }

            InputStream ci = input;
            try {
                InputStream it = ci;

                // The buffer starts at 8192 bytes, or at available() if that is larger. The whole
                // content is held in memory.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(8192, it.available()));
                ByteStreamsKt.copyTo(it, bos, 8192);

                Object a2 = bos.toByteArray();
                Intrinsics.checkNotNullExpressionValue(a2, "toByteArray(...)");

                result = a2;
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable e2) {
                    // The stream is closed on the failure path too, with the original exception
                    // passed along, and that exception is rethrown.
                    CloseableKt.closeFinally(ci, e);
                    throw e2;
                }
            }
            CloseableKt.closeFinally(ci, null);
        } catch (Throwable e) {
            // Any failure, including one from close, ends in null through the check below instead
            // of propagating.
            result = ResultKt.createFailure(e);
        }
        return result instanceof kotlin.Result.Failure ? null : result;
    }
}
