package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.util.Set;

import ru.taltara.app.Update;

public final class VerifyUpdateHashTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final UpdateManager settings;
	public final Update update;

	public VerifyUpdateHashTask(UpdateManager settings, Update update, Continuation continuation) {
		super(2, continuation);
		this.settings = settings;
		this.update = update;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		Set entries = ApkUpdater.entries;
		// The update's SHA-256 goes to findDownloadedApk with the settings' activity. Its return
		// value becomes the task result unchanged.
		return ApkUpdater.findDownloadedApk(this.settings.activity, this.update.getSha256());
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		// The new instance for this continuation carries the same settings and update.
		return new VerifyUpdateHashTask(this.settings, this.update, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((VerifyUpdateHashTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
