package app.tasks;

/** Останавливает туннель; результат — {@code Result} с Unit или с ошибкой. */
public final class StopTunnelAction extends Z0.f_2 implements f1.p_2 {

    public Object scope;
    public final UpdateManager owner;

    public StopTunnelAction(UpdateManager updateManager, X0.d_2 continuation) {
        super(continuation);
        this.owner = updateManager;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((StopTunnelAction) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        StopTunnelAction stopTunnelAction = new StopTunnelAction(this.owner, continuation);
        stopTunnelAction.scope = obj;
        return stopTunnelAction;
    }

    @Override
    public final Object j(Object obj) {
        U.q_2.F(obj);
        UpdateManager $this$ensureVpn = this.owner;
        Object result$iv$iv;
        try {
            // A stop failure is captured into the result rather than thrown from here. Success and
            // failure are both returned wrapped in V0.e.
            TunnelManager.INSTANCE.stop($this$ensureVpn.activity);
            result$iv$iv = V0.h_2.a;
        } catch (Throwable e) {
            result$iv$iv = U.q_2.h(e);
        }
        return new V0.e(result$iv$iv);
    }
}
