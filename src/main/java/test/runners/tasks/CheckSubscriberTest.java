/*
 * Step that passes once the shared testChannelListener has received at least one onData callback.
 */
package test.runners.tasks;

import test.runners.BinaryTest;
import test.runners.TestScript;

public class CheckSubscriberTest extends BinaryTest {

	public CheckSubscriberTest() {
		super(true);
	}

	@Override
	protected boolean _run() {
		return TestScript.testChannelListener.onDataCount > 0;
	}
}
