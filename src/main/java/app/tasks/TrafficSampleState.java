package app.tasks;

import kotlin.jvm.functions.Function2;

public final class TrafficSampleState {
	public final Function2<Integer, Integer, String> qualityFunction;
	public long upSpeed;
	public int attempts;
	public String quality;
	public long downloadBytes;
	public long uploadBytes;
	public long downSpeed;
	public int lossCount;
	public boolean slowSuggested;
	public int lossPercent;
	public int slowSamples;
	public long lastSampleTime;

	public TrafficSampleState() {
		super();
		// Bound to StatsReporter.describeQuality, which takes two ints and returns a String.
		QualityFunction function = new QualityFunction(2, StatsReporter.INSTANCE, StatsReporter.class, "describeQuality", "describeQuality(II)Ljava/lang/String;");
		this.qualityFunction = function;
		// quality starts empty, never null.
		this.quality = "";
	}
}
