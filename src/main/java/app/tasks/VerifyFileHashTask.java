package app.tasks;

import java.io.File;
import java.util.Set;

import ru.taltara.app.Update;

public final class VerifyFileHashTask extends Z0.f_2 implements f1.p_2 {
	public final Update update;
	public final UpdateManager settings;
	public final File file;

	public VerifyFileHashTask(Update update, UpdateManager settings, File file, X0.d_2 continuation) {
		super(continuation);
		this.update = update;
		this.settings = settings;
		this.file = file;
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		// getSha256 must not return null, because its length is read below.
		String expectedHash = this.update.getSha256();
		Set entries = ApkUpdater.entries;
		h.i activity = this.settings.activity;
		File file = this.file;
		// The signature check always runs, before and regardless of the digest comparison. Both
		// checks must pass for the result to be true.
		boolean signatureMatches = ApkUpdater.matchesInstalledSignature(activity, file);
		// An empty server hash skips the digest comparison
		return (expectedHash.length() == 0 || ApkUpdater.sha256Hex(file).equalsIgnoreCase(expectedHash)) && signatureMatches;
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		UpdateManager settings = this.settings;
		File file = this.file;
		// The new instance for this continuation keeps the same update, settings and file.
		return new VerifyFileHashTask(this.update, settings, file, continuation);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((VerifyFileHashTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
