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

    public LoadPresetsJob(AppsActivity appsActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = appsActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadPresetsJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadPresetsJob(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ApiResult request$default;
            JSONArray optJSONArray;
            ResultKt.throwOnFailure(obj);
            ApiClient apiClient = this.activity.api;
            // No method, token or body is passed here.
            request$default = apiClient.request("/v1/preset", "GET", null, null);
            if (request$default instanceof OkResult) {
                optJSONArray = ((JSONObject) ((OkResult) request$default).value).optJSONArray("packages");
                // A missing or non-array "packages" field gives an empty range. The result is then
                // an empty list, not a failure.
                IntRange until = RangesKt.until(0, optJSONArray != null ? optJSONArray.length() : 0);
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(until, 10));
                Iterator it = until.iterator();
                while (it.hasNext()) {
                    int nextInt = ((IntIterator) it).nextInt();
                    // An element that getString rejects throws JSONException, which the catch
                    // below rethrows unchanged.
                    arrayList2.add(optJSONArray.getString(nextInt));
                }
                return new OkResult(arrayList2);
            } else if ((request$default instanceof FailResult)) {
                return request$default;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает исключение как есть, в том числе проверяемое JSONException.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
