package app.tasks;

import kotlin.jvm.functions.Function2;

public final class TrafficSampleState {
	public final Function2<Integer, Integer, String> qualityFunction;
	public long totalTime;
	public int attempts;
	public String status;
	public long downloadBytes;
	public long uploadBytes;
	public long lastUpdate;
	public int lossCount;
	public boolean stableFlag;
	public int stepIndex;
	public int retries;
	public long startTime;

	public TrafficSampleState() {
		super();
		// Bound to StatsReporter.describeQuality, which takes two ints and returns a String.
		QualityFunction function = new QualityFunction(2, StatsReporter.INSTANCE, StatsReporter.class, "describeQuality", "describeQuality(II)Ljava/lang/String;");
		this.qualityFunction = function;
		// status starts empty, never null.
		this.status = "";
	}
}
