package com.ai.ipu.dfs.s3.control;

import com.ai.ipu.dfs.s3.IpuDfsFactory;

import io.minio.IpuMinioClient;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * A controller as an application writes it: IpuS3Aspect releases the clients it took when it returns or throws.
 */
@Controller
public class S3Controller {

	@RequestMapping("/client")
	public IpuMinioClient client(boolean fail) throws Exception {
		// Not released here: IpuS3Aspect does it on return and on the throw below, as
		// IpuS3SpringTest checks.
		IpuMinioClient client = IpuDfsFactory.takeIpuMinioClient("default");
		if (fail) {
			throw new IllegalStateException("failed after taking a client");
		}
		return client;
	}
}
