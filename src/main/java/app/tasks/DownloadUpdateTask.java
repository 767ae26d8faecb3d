package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.util.Set;

import ru.taltara.app.Update;

public final class DownloadUpdateTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final UpdateManager settings;
	public final Update update;

	public DownloadUpdateTask(UpdateManager settings, Update update, Continuation continuation) {
		super(2, continuation);
		this.settings = settings;
		this.update = update;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		Set entries = ApkUpdater.entries;
		// Downloads from the update URL. NOOP is the callback, so any int values download hands to
		// it are discarded.
		return ApkUpdater.download(this.settings.activity, this.update.getUrl(), LineFilter.NOOP);
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		// The new instance for this continuation carries the same settings and update.
		return new DownloadUpdateTask(this.settings, this.update, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((DownloadUpdateTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
