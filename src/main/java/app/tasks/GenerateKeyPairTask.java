/*
 * Generates a fresh WireGuard key pair as a coroutine body and returns both keys Base64-encoded.
 * Each run creates a new instance and a new KeyPair, so no keys are shared between runs.
 */
package app.tasks;

import com.wireguard.crypto.KeyPair;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.Pair;

public final class GenerateKeyPairTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public GenerateKeyPairTask(Continuation continuation) {
		super(2, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		ResultKt.throwOnFailure(result);
		KeyPair keyPair = new KeyPair();
		// Order matters: the pair's first element is the private key and its second the public
		// key.
		return new Pair(keyPair.getPrivateKey().toBase64(), keyPair.getPublicKey().toBase64());
	}

	@Override
	public final Continuation create(Object scope, Continuation continuation) {
		return new GenerateKeyPairTask(continuation);
	}

	@Override
	public final Object invoke(Object scope, Object continuation) {
		return ((GenerateKeyPairTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}
}
