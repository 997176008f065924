/*
 * Runs the library inside a minimal Spring context against the in-JVM S3 server. It checks that
 * the IFs bean works and that clients a controller takes from IpuDfsFactory are released by
 * IpuS3Aspect when the call returns or throws. The context is built once for the class and closed
 * after all tests. The property ipu.s3.dfsName=default is added first, so it takes precedence over
 * other property sources.
 */
package com.ai.ipu.dfs.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.dfs.s3.aspect.IpuS3Aspect;
import com.ai.ipu.dfs.s3.conf.IpuS3BeanConfiguration;
import com.ai.ipu.dfs.s3.control.S3Controller;

import io.minio.IpuMinioClient;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.MapPropertySource;

class IpuS3SpringTest {

	/**
	 * Auto-proxying lets Spring apply IpuS3Aspect to the imported beans; without it the controller
	 * would run unadvised and nothing would be released.
	 */
	@EnableAspectJAutoProxy
	@Import({ IpuS3BeanConfiguration.class, IpuS3Aspect.class, S3Controller.class })
	static class Application {
	}

	private static AnnotationConfigApplicationContext context;

	@BeforeAll
	static void startContext() throws Exception {
		S3Server.start();
		context = new AnnotationConfigApplicationContext();
		context.getEnvironment().getPropertySources()
				.addFirst(new MapPropertySource("application", Map.of("ipu.s3.dfsName", "default")));
		context.register(Application.class);
		context.refresh();
	}

	@AfterAll
	static void closeContext() {
		context.close();
	}

	@Test
	void fsBeanWorks() throws Exception {
		IFs fs = context.getBean(IFs.class);
		assertTrue(fs.createBucket("spring-bucket"));
		assertTrue(fs.isBucketExist("spring-bucket"));
	}

	@Test
	void clientsReleasedAfterControllerReturnsOrThrows() throws Exception {
		S3Controller controller = context.getBean(S3Controller.class);
		// Inside the advised call the controller takes the cached client; once it returns, the
		// aspect has released it, so the factory hands out a different instance.
		IpuMinioClient taken = controller.client(false);
		assertNotSame(taken, IpuDfsFactory.takeIpuMinioClient("default"));

		// Outside any advised call the factory keeps returning the same cached client on repeated
		// takes.
		IpuMinioClient cached = IpuDfsFactory.takeIpuMinioClient("default");
		assertSame(cached, IpuDfsFactory.takeIpuMinioClient("default"));
		// A call that throws after taking a client is expected to release it too, so the next take
		// yields a new instance.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> controller.client(true));
		assertEquals("failed after taking a client", e.getMessage());
		assertNotSame(cached, IpuDfsFactory.takeIpuMinioClient("default"));
	}
}
