package app.tasks;

import java.util.Set;

import ru.taltara.app.Update;

public final class DownloadUpdateTask extends Z0.f_2 implements f1.p_2 {
	public final UpdateManager settings;
	public final Update update;

	public DownloadUpdateTask(UpdateManager settings, Update update, X0.d_2 continuation) {
		super(continuation);
		this.settings = settings;
		this.update = update;
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		Set entries = ApkUpdater.entries;
		// Downloads from the update URL. NOOP is the callback, so any int values download hands to
		// it are discarded.
		return ApkUpdater.download(this.settings.activity, this.update.getUrl(), LineFilter.NOOP);
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		// The new instance for this continuation carries the same settings and update.
		return new DownloadUpdateTask(this.settings, this.update, continuation);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((DownloadUpdateTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
