// Stand-in for ipu-basic's IpuException (the maker's library can't be had).
package com.ai.ipu.basic.util;

public class IpuException extends RuntimeException {

	public IpuException(String msg) {
		super(msg);
	}
}
