package app.tasks;

import java.util.Collection;
import java.util.Iterator;

import app.diagnostics.VpnHelpers;
import ru.taltara.app.AppRule;
import ru.taltara.app.MainActivity;
import settings.SettingsStore;

public final class ApplyRuleTask extends Z0.f_2 implements f1.p_2 {
	public final MainActivity activity;
	public Object scope;
	public final String name;

	public ApplyRuleTask(MainActivity activity, String name, X0.d_2 continuation) {
		super(continuation);
		this.activity = activity;
		this.name = name;
	}

	@Override
	public final Object j(Object result) {
		try {
			MainActivity activity = this.activity;
			U.q_2.F(result);
			n1.t_2 coroutineScope = (n1.t_2) this.scope;
			try {
				// The tunnel is stopped before it is started again. A thrown stop error is caught,
				// so the start below is still attempted.
				TunnelManager.INSTANCE.stop(activity);
			} catch (Throwable error) {
				U.q_2.h(error);
			}
			SettingsStore store = activity.store;
			String ruleName = store.getRuleName();
			// A missing rule name is loaded as an empty string.
			AppRule rule = VpnHelpers.loadRule(activity, ruleName != null ? ruleName : "");
			String name = this.name;
			Object outcome;
			try {
				TunnelManager.INSTANCE.start2(activity, name, rule);
				outcome = V0.h_2.a;
			} catch (Throwable error) {
				outcome = U.q_2.h(error);
			}

			if (outcome instanceof V0.d_2) {
				return false;
			}

			// Polls up to ten times, half a second apart, until the tunnel is up
			boolean timedOut = true;
			// Ten polls at 500 ms cap the wait at about five seconds. The sleep comes first, so
			// the earliest check is at 500 ms.
			j1.a_2 attempts = new j1.c_2(1, 10, 1);
			if (!(attempts instanceof Collection) || !((Collection) attempts).isEmpty()) {
				Iterator iterator = attempts.iterator();

				while (iterator.hasNext()) {
					((j1.b_2) iterator).a();
					Thread.sleep(500L);
					TunnelManager manager = TunnelManager.INSTANCE;
					if (TunnelManager.isUp()) {
						timedOut = false;
						break;
					}
				}
			}

			// True only when a poll saw the tunnel up before the attempts ran out.
			return !timedOut;
		} catch (Throwable thrown) {
			// Any throwable, including InterruptedException from the sleep, propagates unchanged.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		ApplyRuleTask task = new ApplyRuleTask(this.activity, this.name, continuation);
		// scope is not a constructor argument, so it is set here. j reads it back as the coroutine
		// scope.
		task.scope = scope;
		return task;
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((ApplyRuleTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
