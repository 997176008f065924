// Stand-in for ipu-basic's ILogger (the maker's library can't be had): the log calls this module makes.
package com.ai.ipu.basic.log;

public interface ILogger {

	void debug(String msg);

	void error(String msg);

	void error(String msg, Throwable e);
}
