package app.tasks;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import java.util.Set;

import update.UpdateCallback;

/** Запускает {@code ApkUpdater.download} для активности {@link UpdateManager} в корутине. */
public final class CheckAppsAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final UpdateManager owner;
    public final String label;

    public CheckAppsAction(UpdateManager updateManager, String str, Continuation continuation) {
        super(2, continuation);
        this.owner = updateManager;
        this.label = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckAppsAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call builds a fresh action with the same owner and label.
        return new CheckAppsAction(this.owner, this.label, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Set set = ApkUpdater.trustedHosts;
        UpdateManager owner = this.owner;
        AppCompatActivity activity2 = owner.activity;
        UpdateCallback progressCallback = new UpdateCallback(owner, 1);
        // The download's return value becomes this block's result. label is passed through
        // unchanged.
        return ApkUpdater.download(activity2, this.label, progressCallback);
    }
}
