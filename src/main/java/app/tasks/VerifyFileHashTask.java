package app.tasks;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.io.File;
import java.util.Set;

import ru.taltara.app.Update;

public final class VerifyFileHashTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final Update update;
	public final UpdateManager settings;
	public final File file;

	public VerifyFileHashTask(Update update, UpdateManager settings, File file, Continuation continuation) {
		super(2, continuation);
		this.update = update;
		this.settings = settings;
		this.file = file;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		// getSha256 must not return null, because its length is read below.
		String expectedHash = this.update.getSha256();
		Set entries = ApkUpdater.entries;
		AppCompatActivity activity = this.settings.activity;
		File file = this.file;
		// The signature check always runs, before and regardless of the digest comparison. Both
		// checks must pass for the result to be true.
		boolean signatureMatches = ApkUpdater.matchesInstalledSignature(activity, file);
		// An empty server hash skips the digest comparison
		return (expectedHash.length() == 0 || ApkUpdater.sha256Hex(file).equalsIgnoreCase(expectedHash)) && signatureMatches;
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		UpdateManager settings = this.settings;
		File file = this.file;
		// The new instance for this continuation keeps the same update, settings and file.
		return new VerifyFileHashTask(this.update, settings, file, continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((VerifyFileHashTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
