/*
 * Wraps matched controller methods so that every call, whether it returns or throws, ends by
 * clearing the calling thread's storage caches through IpuDfsFactory.closeAll. Exceptions are
 * logged and rethrown unchanged.
 */
package com.ai.ipu.dfs.s3.aspect;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.dfs.s3.IpuDfsFactory;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class IpuS3Aspect {

	private static transient ILogger log = IpuLoggerFactory.createLogger(IpuS3Aspect.class);

	@Pointcut("execution(* com..control*..*.*(..)))&&@args(org.springframework.web.bind.annotation.RequestMapping)")
	public void ipuS3Pointcut() {
	}

	@Around("ipuS3Pointcut()")
	public Object aroundMethod(ProceedingJoinPoint jp) throws Throwable {
		Object result = null;
		try {
			result = jp.proceed();
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			log.debug("回收s3资源");
			IpuDfsFactory.closeAll();
		}
		return result;
	}
}
