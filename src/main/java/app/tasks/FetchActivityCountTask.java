package app.tasks;

import ru.taltara.app.MainActivity;

public final class FetchActivityCountTask extends Z0.f_2 implements f1.p_2 {
	public final MainActivity activity;

	public FetchActivityCountTask(MainActivity activity, X0.d_2 continuation) {
		super(continuation);
		this.activity = activity;
	}

	@Override
	public final Object j(Object result) {
		U.q_2.F(result);
		// The activity's median sample is boxed as the Integer result.
		int sample = MainActivity.medianSample(this.activity);
		return new Integer(sample);
	}

	@Override
	public final X0.d_2 h(Object scope, X0.d_2 continuation) {
		// Each continuation gets a fresh instance that carries only the activity.
		return new FetchActivityCountTask(this.activity, continuation);
	}

	@Override
	public final Object c(Object scope, Object continuation) {
		return ((FetchActivityCountTask) h(scope, (X0.d_2) continuation)).j(V0.h_2.a);
	}
}
