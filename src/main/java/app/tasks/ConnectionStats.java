/*
 * Immutable value holding download and upload speeds, an integer loss value, a quality label and a
 * flag, compared by value.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionStats {
	public final double down;
	public final boolean suggestInput;
	public final int loss;
	public final double up;
	public final String quality;

	public ConnectionStats(double down, double up, int loss, String quality, boolean predlozhitVhod) {
		this.down = down;
		this.up = up;
		this.loss = loss;
		this.quality = quality;
		this.suggestInput = predlozhitVhod;
	}

	@Override
	public final String toString() {
		return "Shag(down=" + this.down + ", up=" + this.up + ", loss=" + this.loss + ", quality=" + this.quality + ", predlozhitVhod=" + this.suggestInput + ")";
	}

	@Override
	public final int hashCode() {
		// Combines the fields in field order with multiplier 31. Double.hashCode and
		// Double.compare both follow the double's bit pattern, so equal objects get equal hashes.
		// quality is dereferenced here, so hashing needs it non-null.
		return (((Double.hashCode(this.down) * 31 + Double.hashCode(this.up)) * 31 + Integer.hashCode(this.loss)) * 31 + this.quality.hashCode()) * 31 + Boolean.hashCode(this.suggestInput);
	}

	@Override
	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		} else if(!(other instanceof ConnectionStats)) {
			return false;
		} else {
			ConnectionStats stats = (ConnectionStats)other;
			// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
			if(Double.compare(this.down, stats.down) != 0) {
				return false;
			} else if(Double.compare(this.up, stats.up) != 0) {
				return false;
			} else if(this.loss != stats.loss) {
				return false;
			} else if(!Intrinsics.areEqual(this.quality, stats.quality)) {
				return false;
			} else {
				return this.suggestInput == stats.suggestInput;
			}
		}
	}
}
