// Stand-in for ipu-basic's IpuLoggerFactory (the maker's library can't be had): hands on to java.util.logging.
package com.ai.ipu.basic.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IpuLoggerFactory {

	public static ILogger createLogger(Class<?> clazz) {
		final Logger logger = Logger.getLogger(clazz.getName());
		return new ILogger() {
			public void debug(String msg) {
				logger.fine(msg);
			}

			public void error(String msg) {
				logger.severe(msg);
			}

			public void error(String msg, Throwable e) {
				logger.log(Level.SEVERE, msg, e);
			}
		};
	}
}
