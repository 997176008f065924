/*
 * Starts one S3 proxy in this JVM, configured from stubs/s3proxy.properties, which is read
 * relative to the working directory. The synchronized null check makes repeated start() calls from
 * different test classes share the first server, and nothing here stops it.
 */
package com.ai.ipu.dfs.s3;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Starts the MinIO server's stand-in, s3proxy, in this JVM from stubs/s3proxy.properties, once for all tests.
 */
public class S3Server {

	private static S3Proxy proxy;

	public static synchronized void start() throws Exception {
		if (proxy == null) {
			Properties properties = new Properties();
			try (InputStream in = Files.newInputStream(Path.of("stubs/s3proxy.properties"))) {
				properties.load(in);
			}
			proxy = S3Proxy.Builder.fromProperties(properties)
					.blobStore(ContextBuilder.newBuilder(properties.getProperty("jclouds.provider"))
							.overrides(properties).build(BlobStoreContext.class).getBlobStore())
					.build();
			proxy.start();
		}
	}
}
