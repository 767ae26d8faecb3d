package app.tasks;

import com.wireguard.crypto.KeyPair;

public final class GenerateKeyPairTask extends Z0.f_2 implements f1.p_2 {
	public GenerateKeyPairTask(X0.d_2 continuation) {
		super(continuation);
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		TunnelManager manager = TunnelManager.INSTANCE;
		// A new key pair is made on every run. Both halves are Base64 text, private key first and
		// public key second.
		KeyPair keyPair = new KeyPair();
		return new V0.c_2(keyPair.getPrivateKey().toBase64(), keyPair.getPublicKey().toBase64());
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		return new GenerateKeyPairTask(continuation);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((GenerateKeyPairTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
