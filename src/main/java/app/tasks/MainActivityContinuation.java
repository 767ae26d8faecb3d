package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/** Продолжение приостанавливаемого {@code MainActivity.ensureOwnWireguardKey}. */
public final class MainActivityContinuation extends Z0.b_2 {

    public MainActivity savedActivity;
    public Service savedService;
    public String firstText;
    public String secondText;
    public Object result;
    public int label;
    public final MainActivity host;

    public MainActivityContinuation(MainActivity mainActivity, X0.d_2 continuation) {
        super(continuation);
        this.host = mainActivity;
    }

    @Override
    public final Object j(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets the sign bit of label, then re-enters ensureOwnWireguardKey with only this
        // continuation and host. Its other arguments are null.
        return MainActivity.ensureOwnWireguardKey(this, null, this.host, null);
    }
}
