package app.tasks;

import ru.taltara.app.MainActivity;

/**
 * Returns whatever the activity helper's checkUpdate gives. c builds a fresh copy through h and
 * runs it at once.
 */
public final class ReloadStatusCoroutine extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;

    public ReloadStatusCoroutine(MainActivity mainActivity, X0.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override // Z0.f_2
    public final Object j(Object obj) {
        U.q_2.F(obj);
        return this.activity.helper.checkUpdate();
    }

    @Override // f1.p_2
    public final Object c(Object obj, Object continuation) {
        return ((ReloadStatusCoroutine) h((n1.t_2) obj, (X0.d_2) continuation)).j(V0.h_2.a);
    }

    @Override // Z0.f_2
    public final X0.d_2 h(Object obj, X0.d_2 completion) {
        return new ReloadStatusCoroutine(this.activity, completion);
    }
}
