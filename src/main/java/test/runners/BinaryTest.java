/*
 * Base for pass/fail tests: run() stores the result of the subclass's _run() in success, which
 * executors later compare with expectedResult.
 */
package test.runners;

public abstract class BinaryTest {
	public boolean success;
	public boolean expectedResult;

	public BinaryTest(final boolean expected) {
		this.expectedResult = expected;
	}

	public boolean run() {
		this.success = _run();
		return this.success;
	}

	protected abstract boolean _run();
}
