// Stand-in for ipu-basic's IpuUtility (the maker's library can't be had): error() throws an IpuException.
package com.ai.ipu.basic.util;

public class IpuUtility {

	public static void error(String msg) {
		throw new IpuException(msg);
	}
}
