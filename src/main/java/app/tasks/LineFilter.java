/*
 * One Function1 class whose behaviour is picked by kind, with seven shared instances built once in
 * the static block. Kind 0 swallows a number, kinds 1 to 5 render a byte as hex, and any other
 * kind tests whether a config line should be kept.
 */
package app.tasks;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LineFilter extends Lambda implements Function1 {
	public final int kind;

	@Override
	public final Object invoke(Object value) {
		switch (this.kind) {
			// The value is read as an int only to be discarded, and the result is Unit.
			case 0:
				((Number) value).intValue();
				return Unit.INSTANCE;
			case 1:
				// %02x on a Byte prints its unsigned value as two lowercase digits: 10 gives "0a"
				// and -1 gives "ff".
				return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
			case 2:
				return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
			case 3:
				return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
			case 4:
				return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
			case 5:
				return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
			default:
				// Keeps blank lines, comments and section headers; other lines only if their key is known
				String line = (String) value;
				String trimmed = StringsKt.trim(line).toString();
				if (!(trimmed.length() == 0) && !trimmed.startsWith("#") && !trimmed.startsWith("[")) {
					int separator = StringsKt.indexOf(trimmed, "=", 0, false);
					if (separator != -1) {
						trimmed = trimmed.substring(0, separator);
					}

					// Example: "  PrivateKey = abc" trims to "PrivateKey = abc", is cut before
					// "=", and becomes "privatekey", which is looked up in configKeys. A line
					// without "=" uses the whole trimmed line as its key.
					String key = StringsKt.trim(trimmed).toString().toLowerCase(Locale.ROOT);
					return TunnelManager.configKeys.contains(key);
				}

				return true;
		}
	}

	public LineFilter(int arity, int kind) {
		super(arity);
		this.kind = kind;
	}

	public static final LineFilter HEX1;
	public static final LineFilter HEX2;
	public static final LineFilter HEX3;
	public static final LineFilter HEX4;
	public static final LineFilter HEX5;
	public static final LineFilter CONFIG_LINE;
	public static final LineFilter NOOP;

	static {
		NOOP = new LineFilter(1, 0);
		HEX1 = new LineFilter(1, 1);
		HEX2 = new LineFilter(1, 2);
		HEX3 = new LineFilter(1, 3);
		HEX4 = new LineFilter(1, 4);
		HEX5 = new LineFilter(1, 5);
		CONFIG_LINE = new LineFilter(1, 6);
	}
}
