/*
 * Step that sleeps the running thread for the given number of milliseconds, expecting success; an
 * interrupt ends the sleep early and makes the result false.
 */
package test.runners.tasks;

import com.talvenia.platform.utils.log.Logger;

import test.runners.BinaryTest;

public class Pause extends BinaryTest {

	private final long duration;

	public Pause(long duration) {
		super(true);
		this.duration = duration;
	}

	@Override
	protected boolean _run() {
		try {
			Logger.log("Pausing: " + duration);
			Thread.sleep(duration);
			success = true;
		} catch (InterruptedException e) {
			success = false;
		}
		return success;
	}
}
