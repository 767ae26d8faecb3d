/*
 * Adapts two numbers to StatsReporter.describeQuality, truncating each one to an int first, so
 * 12.9 and 3.2 are passed as 12 and 3.
 */
package app.tasks;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class QualityFunction extends FunctionReferenceImpl implements Function2 {
	@Override
	public final Object invoke(Object first, Object second) {
		int down = ((Number) first).intValue();
		int up = ((Number) second).intValue();
		return StatsReporter.describeQuality(down, up);
	}

	public QualityFunction(int arity, Object receiver, Class owner, String name, String signature) {
		super(arity, receiver, owner, name, signature, 0);
	}
}
