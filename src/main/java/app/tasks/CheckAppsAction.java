package app.tasks;

import java.util.Set;

import update.UpdateCallback;

/** Запускает {@code ApkUpdater.download} для активности {@link UpdateManager} в корутине. */
public final class CheckAppsAction extends Z0.f_2 implements f1.p_2 {

    public final UpdateManager owner;
    public final String label;

    public CheckAppsAction(UpdateManager updateManager, String str, X0.d_2 continuation) {
        super(continuation);
        this.owner = updateManager;
        this.label = str;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((CheckAppsAction) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        // Each call builds a fresh action with the same owner and label.
        return new CheckAppsAction(this.owner, this.label, continuation);
    }

    @Override
    public final Object j(Object obj) {
        U.q_2.F(obj);
        Set set = ApkUpdater.trustedHosts;
        UpdateManager owner = this.owner;
        h.i activity2 = owner.activity;
        UpdateCallback progressCallback = new UpdateCallback(owner, 1);
        // The download's return value becomes this block's result. label is passed through
        // unchanged.
        return ApkUpdater.download(activity2, this.label, progressCallback);
    }
}
