/*
 * Restarts the tunnel with a given config and reports whether it came up, as a coroutine body.
 * invokeSuspend stops the tunnel, loads the rule for the stored token, starts the tunnel with the
 * config and rule, then polls until the tunnel is up. create and invoke build a fresh instance for
 * each run and start it with Unit.
 */
package app.tasks;

import java.util.Collection;
import java.util.Iterator;

import app.diagnostics.VpnHelpers;
import ru.taltara.app.AppRule;
import ru.taltara.app.MainActivity;
import app.settings.SettingsStore;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class ApplyRuleTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final MainActivity activity;
	public Object scope;
	public final String config;

	public ApplyRuleTask(MainActivity activity, String config, Continuation continuation) {
		super(2, continuation);
		this.activity = activity;
		this.config = config;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		try {
			MainActivity activity = this.activity;
			ResultKt.throwOnFailure(result);
			try {
				// A failure while stopping is caught and dropped, so the start still goes ahead.
				TunnelManager.instance.stop(activity);
			} catch (Throwable error) {
				ResultKt.createFailure(error);
			}
			SettingsStore store = activity.store;
			String token = store.getToken();
			// A missing stored token is passed as an empty string.
			AppRule rule = VpnHelpers.loadRule(activity, token != null ? token : "");
			String config = this.config;
			Object outcome;
			try {
				TunnelManager.instance.start(activity, config, rule);
				outcome = Unit.INSTANCE;
			} catch (Throwable error) {
				outcome = ResultKt.createFailure(error);
			}

			// If start threw, the task returns false at once without polling.
			if (outcome instanceof Result.Failure) {
				return false;
			}

			// Polls up to ten times, half a second apart, until the tunnel is up
			boolean timedOut = true;
			IntProgression attempts = new IntRange(1, 10);
			// The range 1..10 is never empty, so the loop always runs.
			if (!(attempts instanceof Collection) || !((Collection) attempts).isEmpty()) {
				Iterator iterator = attempts.iterator();

				while (iterator.hasNext()) {
					((IntIterator) iterator).nextInt();
					// The sleep comes before each check, so the first check happens after 500 ms.
					// When the tunnel never comes up, the thread is blocked for about five seconds
					// (10 × 500 ms) before the task returns false.
					Thread.sleep(500L);
					if (TunnelManager.isUp()) {
						timedOut = false;
						break;
					}
				}
			}

			return !timedOut;
		} catch (Throwable thrown) {
			// Any throwable, including an interrupt from sleep or a failed resume result, leaves
			// the task unchanged through sneakyThrow.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		ApplyRuleTask task = new ApplyRuleTask(this.activity, this.config, continuation);
		// scope is not a constructor argument, so it is set here.
		task.scope = scope;
		return task;
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((ApplyRuleTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
