package com.talvenia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talvenia.platform.client.comms.ServerConnectivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line programs run as their users run them: in a JVM of their own, from a working
 * directory holding the shipped config (pointed at the in-process stand-in's port).
 */
public class ProgramsTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	private static Process start(String mainClass) throws Exception {
		File dir = Files.createTempDirectory("program").toFile();
		new File(dir, "config").mkdir();
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream("config/publish_test.props")) {
			props.load(in);
		}
		props.setProperty(ServerConnectivity.KEY_REMOTE_PORT, String.valueOf(StandIn.server.getPort()));
		try (OutputStream out = new FileOutputStream(new File(dir, "config/publish_test.props"))) {
			props.store(out, null);
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			cp.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
		}
		return new ProcessBuilder(java, "-cp", cp.toString(), mainClass).directory(dir)
				.redirectErrorStream(true).start();
	}

	@Test
	public void testRunnerEndsWithFourTrueResults() throws Exception {
		final Process p = start("test.runners.TestRunner");
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					if (line.contains("FINAL RESULT")) {
						results.add(line);
					}
				}
			} catch (Exception e) {
				results.add(e.toString());
			}
		});
		reader.setDaemon(true);
		reader.start();
		try {
			for (int i = 0; i < 4; i++) {
				String line = results.poll(60, TimeUnit.SECONDS);
				assertFalse("no result", line == null);
				assertEquals(line, "FINAL RESULT :true", line.substring(line.indexOf("FINAL RESULT")));
			}
		} finally {
			p.destroyForcibly();
		}
	}
}
