package app.tasks;

/** Продолжение приостанавливаемого {@code UpdateManager.disableVpn}. */
public final class ServiceStartContinuation extends Z0.b_2 {

    public UpdateManager savedOwner;
    public Object result;
    public int label;
    public final UpdateManager owner;

    public ServiceStartContinuation(UpdateManager updateManager, X0.d_2 continuation) {
        super(continuation);
        this.owner = updateManager;
    }

    @Override
    public final Object j(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering disableVpn. The lower bits are left
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return UpdateManager.disableVpn(this.owner, this);
    }
}
