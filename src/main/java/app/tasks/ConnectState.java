package app.tasks;

public final class ConnectState {
	public final f1.p_2 qualityFunction;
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

	public ConnectState() {
		super();
		// Bound to StatsReporter.quality, which takes two ints and returns a String.
		QualityFunction function = new QualityFunction(2, StatsReporter.INSTANCE, StatsReporter.class, "quality", "quality(II)Ljava/lang/String;");
		this.qualityFunction = function;
		// status starts empty, never null.
		this.status = "";
	}
}
