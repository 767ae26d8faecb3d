package app.tasks;

import ru.taltara.app.MainActivity;

public final class TunnelStarter extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public Object scope;

    public TunnelStarter(MainActivity activity, X0.d_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object c(Object obj, Object continuation) {
        TunnelStarter obj2 = (TunnelStarter) h((n1.t_2) obj, (X0.d_2) continuation);
        V0.h_2 unit = V0.h_2.a;
        obj2.j(unit);
        return unit;
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        TunnelStarter starter = new TunnelStarter(activity, continuation);
        starter.scope = obj;
        return starter;
    }

    @Override
    public final Object j(Object obj) {
        // The tunnel is stopped here. A failure from stop goes to U.q_2.h, and j still returns
        // V0.h_2.a.
        U.q_2.F(obj);
        n1.t_2 coroutineScope = (n1.t_2) this.scope;
        MainActivity mainActivity = this.activity;
        try {
            TunnelManager.instance.stop(mainActivity);
        } catch (Throwable th) {
            U.q_2.h(th);
        }
        return V0.h_2.a;
    }
}
