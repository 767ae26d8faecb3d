/*
 * A coroutine body that fetches /v1/preset and turns the reply's packages array into a list of
 * strings, returned as OkResult. A missing packages array gives an empty list. A FailResult from
 * the API is returned unchanged, and any exception is rethrown as is.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltara.app.AppsActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CoroutineScope;

public final class LoadPresetsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AppsActivity activity;

    public LoadPresetsJob(AppsActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadPresetsJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadPresetsJob(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ApiResult response;
            JSONArray packages;
            // Rethrows if the coroutine was resumed with a failure.
            ResultKt.throwOnFailure(result);
            // No token or body is passed here.
            response = this.activity.api.request("/v1/preset", "GET", null, null);
            if (response instanceof OkResult) {
                // optJSONArray returns null when the key is absent or not an array; the range
                // below then becomes empty.
                packages = ((JSONObject) ((OkResult) response).value).optJSONArray("packages");
                // The upper bound is exclusive. For example, an array of length 3 gives indices 0,
                // 1, 2, while a null array gives 0 until 0, an empty range.
                IntRange indices = RangesKt.until(0, packages != null ? packages.length() : 0);
                // IntRange is not a Collection, so collectionSizeOrDefault falls back to the
                // default initial capacity of 10.
                ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    int index = ((IntIterator) iterator).nextInt();
                    // packages is non-null here, because the loop body runs only when the range is
                    // non-empty.
                    names.add(packages.getString(index));
                }
                return new OkResult(names);
            } else if ((response instanceof FailResult)) {
                return response;
            } else {
                // Reached only for an ApiResult that is neither OkResult nor FailResult.
                throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            // Rethrows anything unchanged, including a JSONException from getString.
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает исключение как есть, в том числе проверяемое JSONException.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
