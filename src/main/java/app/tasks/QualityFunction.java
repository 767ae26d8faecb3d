package app.tasks;

public final class QualityFunction extends g1.g_2 implements f1.p_2 {
	@Override
	public final Object c(Object first, Object second) {
		int down = ((Number) first).intValue();
		int up = ((Number) second).intValue();
		return StatsReporter.quality(down, up);
	}

	public QualityFunction(int arity, Object receiver, Class owner, String name, String signature) {
		super(arity, receiver, owner, name, signature);
	}
}
