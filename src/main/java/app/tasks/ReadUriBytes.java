package app.tasks;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import ru.taltara.app.MainActivity;

/** Читает всё содержимое по {@code Uri} в массив байтов; при любой ошибке возвращает {@code null}. */
public final class ReadUriBytes extends Z0.f_2 implements f1.p_2 {

    public Object scope;
    public final MainActivity activity;
    public final Uri uri;

    public ReadUriBytes(MainActivity activity, Uri uri, X0.d_2 continuation) {
        super(continuation);
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((ReadUriBytes) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        ReadUriBytes ru_ = new ReadUriBytes(activity, uri, continuation);
        ru_.scope = obj;
        return ru_;
    }

    @Override
    public final Object j(Object obj) {
        // A null stream from the resolver yields null, the same as a failure.
        U.q_2.F(obj);
        n1.t_2 $this$block = (n1.t_2) this.scope;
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
                U.q_2.f(it, bos);

                Object a2 = bos.toByteArray();
                g1.h_2.d(a2, "toByteArray(...)");

                result = a2;
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable e2) {
                    // The stream is closed on the failure path too, with the original exception
                    // passed along, and that exception is rethrown.
                    U.q_2.b(ci, e);
                    throw e2;
                }
            }
            U.q_2.b(ci, null);
        } catch (Throwable e) {
            // Any failure, including one from close, ends in null through the check below instead
            // of propagating.
            result = U.q_2.h(e);
        }
        return result instanceof V0.d_2 ? null : result;
    }
}
