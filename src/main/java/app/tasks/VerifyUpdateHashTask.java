package app.tasks;

import java.util.Set;

import ru.taltara.app.Update;

public final class VerifyUpdateHashTask extends Z0.f_2 implements f1.p_2 {
	public final UpdateManager settings;
	public final Update update;

	public VerifyUpdateHashTask(UpdateManager settings, Update update, X0.d_2 continuation) {
		super(continuation);
		this.settings = settings;
		this.update = update;
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		Set entries = ApkUpdater.entries;
		// The update's SHA-256 goes to findDownloadedApk with the settings' activity. Its return
		// value becomes the task result unchanged.
		return ApkUpdater.findDownloadedApk(this.settings.activity, this.update.getSha256());
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		// The new instance for this continuation carries the same settings and update.
		return new VerifyUpdateHashTask(this.settings, this.update, continuation);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((VerifyUpdateHashTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
