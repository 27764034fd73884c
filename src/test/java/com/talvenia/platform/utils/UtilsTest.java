/*
 * Checks a group of utilities through their visible behaviour: Bits decoding, overwriting in a
 * full BlockingCircularBuffer, the Logger's start and shutdown on standard output, and PingUtils'
 * timeout path. Each case stands alone except for the logger, which is started only here because
 * it runs once per JVM. The logger case swaps System.out for an in-memory stream and restores it
 * in finally, so later output is not lost.
 */
package com.talvenia.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvenia.platform.utils.log.ILog;
import com.talvenia.platform.utils.log.Logger;
import com.talvenia.platform.utils.net.PingUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The utilities (Bits, the circular buffer, PingUtils) and the logger. The logger starts once per
 * JVM, so one case starts and stops it.
 */
public class UtilsTest {

	@Test
	public void bitsReadTheTwoBitValues() {
		// The expected values are bits 7 and 6 of the argument read as a number: 0xC0 is 11000000
		// in binary, giving 3.
		assertEquals(3, Bits.intFromMask67(0xC0));
		assertEquals(2, Bits.intFromMask67(0x80));
		assertEquals(1, Bits.intFromMask67(0x40));
	}

	@Test
	public void fullCircularBufferStillReadsOldestFirst() throws InterruptedException {
		BlockingCircularBuffer<String> buf = new BlockingCircularBuffer<String>(2);
		buf.write("a");
		buf.write("b");
		// With capacity 2, this write replaces the oldest entry "a", so reads return "b" then "c".
		buf.write("c");
		assertEquals("b", buf.read());
		assertEquals("c", buf.read());
	}

	@Test
	public void loggerOnStandardOutputTakesTheLevelAndShutsDownCleanly() throws InterruptedException {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream console = new PrintStream(bytes, true);
		System.setOut(console);
		try {
			Logger.startLogging(new Properties(), ILog.Level.WARN);
			assertEquals(ILog.Level.WARN, Logger.logLevel());
			// Shut down once the writer waits on its empty queue.
			Thread writer = null;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals(Logger.class.getName())) {
					writer = t;
				}
			}
			// Shutting down while the writer still drains could race with queued output; the loop
			// waits for its idle wait.
			while (writer.getState() != Thread.State.WAITING) {
				Thread.sleep(10);
			}
			Logger.shutDown();
			console.println("after shutdown");
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();
		assertTrue(printed, printed.contains("Logger terminated cleanly"));
		// Shutdown must leave the shared stream open, so printing afterwards still succeeds.
		assertFalse(console.checkError());
		assertTrue(printed, printed.contains("after shutdown"));
	}

	/**
	 * A listener with a full backlog leaves a further connect unanswered, so the ping times out.
	 * Its connecting socket (SYN_SENT, state 02 in /proc/net/tcp*) must be gone afterwards.
	 */
	@Test
	public void pingClosesTheSocketOfAHostThatDoesNotAnswer() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		List<Socket> queued = new ArrayList<Socket>();
		// Two connects fill the backlog of 1, so the ping's connect gets no answer.
		for (int i = 0; i < 2; i++) {
			Socket s = new Socket();
			s.connect(server.getLocalSocketAddress(), 1000);
			queued.add(s);
		}
		List<Long> pings = new PingUtils().getPingTimes(server.getLocalPort(), Arrays.asList("127.0.0.1"));
		assertEquals(-1L, (long) pings.get(0));
		// Waiting for the connector threads lets their sockets close before the kernel tables are
		// read.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Connector")) {
				t.join(2000);
			}
		}
		// Rows list addresses as hex IP:PORT, so port 40000 gives ":9C40 02 ", its remote port
		// followed by state 02.
		String connecting = String.format(":%04X 02 ", server.getLocalPort());
		for (String table : Arrays.asList("/proc/net/tcp", "/proc/net/tcp6")) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				assertFalse(line, line.contains(connecting));
			}
		}
		for (Socket s : queued) {
			s.close();
		}
		server.close();
	}
}
