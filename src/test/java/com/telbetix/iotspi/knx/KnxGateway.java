/*
 * Runs the gateway program from stubs/knx-gateway as a child process through Maven exec:java, with
 * its output sent to a log file, and treats it as ready once the log shows its 'stop' prompt. stop
 * types that word on its standard input and kills the process if it has not ended within 60 s.
 * Both methods are synchronized and share iProcess, so at most one gateway runs at a time. A
 * shutdown hook, added on the first start, stops it when the JVM exits.
 */
package com.telbetix.iotspi.knx;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in KNX gateway of stubs/knx-gateway as a child process on 127.0.0.1:3671, and
 * ends it when the tests end.
 */
final class KnxGateway {

	/**
	 * Relative to the working directory, as is stubs/knx-gateway, so the tests must run from the
	 * project root.
	 */
	private static final File LOG = new File("target/knx-gateway.log");

	/**
	 * Null whenever no gateway runs; start and stop check it and set it.
	 */
	private static Process iProcess;

	/**
	 * The hook is added only once, so stopping and restarting the gateway does not add a hook for
	 * each start.
	 */
	private static boolean iHooked = false;

	private KnxGateway() {
	}

	/**
	 * Starts the gateway unless it runs already, and waits until it prompts for 'stop'. The first
	 * start may download the server, hence the long bound.
	 */
	static synchronized void start() throws Exception {
		if (iProcess != null) return;
		if (!iHooked) {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					stop();
				} catch (Exception vEx) {
					vEx.printStackTrace();
				}
			}));
			iHooked = true;
		}
		// Creates target so that the redirect can create the log file.
		LOG.getParentFile().mkdirs();
		// Redirecting to the file truncates it, so the wait below cannot find the prompt left by
		// an earlier run.
		iProcess = new ProcessBuilder("mvn", "-B", "-q", "exec:java").directory(new File("stubs/knx-gateway"))
				.redirectErrorStream(true).redirectOutput(LOG).start();
		// 300000 ms is five minutes.
		long vEnd = System.currentTimeMillis() + 300000;
		while (!new String(Files.readAllBytes(LOG.toPath())).contains("'stop'")) {
			if (!iProcess.isAlive() || System.currentTimeMillis() > vEnd) {
				// stop clears iProcess, so a later start tries again instead of returning early.
				stop();
				throw new IllegalStateException("the KNX gateway did not start, see " + LOG);
			}
			Thread.sleep(200);
		}
	}

	/**
	 * Types 'stop' on the gateway's standard input and waits for it to end.
	 */
	static synchronized void stop() throws Exception {
		if (iProcess == null) return;
		// Closing the stream after the write ends the input; a write that throws means the process
		// has already exited.
		try (OutputStream vIn = iProcess.getOutputStream()) {
			vIn.write("stop\n".getBytes());
		} catch (Exception vEx) {
			// already ended
		}
		// 60 s to end gracefully, then a forced kill that is also waited for.
		if (!iProcess.waitFor(60, TimeUnit.SECONDS)) iProcess.destroyForcibly().waitFor();
		iProcess = null;
	}
}
