/*
 * Builds MinIOFs clients and caches one IpuMinioClient per fixed DFS name, with the insecure flag
 * kept beside it. Every cache is a ThreadLocal, so each thread builds its own client the first
 * time it asks for a name. closeAll drops the calling thread's state and is what IpuS3Aspect runs
 * after each intercepted call. isInsecure reads the flag of the DFS whose client this thread built
 * most recently, so takeIpuMinioClient must run first on the same thread.
 */
package com.ai.ipu.dfs.s3;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.dfs.s3.conf.IpuDfsConfig;
import com.ai.ipu.dfs.s3.entity.DfsEntity;
import com.ai.ipu.dfs.s3.minio.MinIOFs;

import io.minio.IpuMinioClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class IpuDfsFactory {

	private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(IpuDfsFactory.class);

	private static final String DEFAULT_DFS_NAME = "default";

	/**
	 * Insecure flag per fixed DFS name, visible only to the owning thread.
	 */
	private static final ThreadLocal<Map<String, Boolean>> insecures = new ThreadLocal<Map<String, Boolean>>() {
		@Override
		protected Map<String, Boolean> initialValue() {
			return new HashMap<>();
		}
	};

	/**
	 * Fixed name of the last DFS this thread built a client for; starts as "default".
	 */
	private final static ThreadLocal<String> currDfsName = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return DEFAULT_DFS_NAME;
		}
	};

	private final static ThreadLocal<Map<String, IpuMinioClient>> clientsMap = new ThreadLocal<Map<String, IpuMinioClient>>() {
		@Override
		protected Map<String, IpuMinioClient> initialValue() {
			return new HashMap<>();
		}
	};

	/**
	 * Returns a new MinIOFs on every call; nothing is cached here.
	 */
	public static IFs getFsClient(String dfsName) throws Exception {
		return new MinIOFs(dfsName);
	}

	/**
	 * The maps are per thread, so the class lock only serializes client construction across
	 * threads. When no configuration is found, it logs, caches nothing and returns null.
	 */
	public static IpuMinioClient takeIpuMinioClient(String dfsName) throws Exception{
		if (!clientsMap.get().containsKey(IpuDfsConfig.getFixedDfsName(dfsName))) {
			synchronized (IpuDfsFactory.class) {
				if (!clientsMap.get().containsKey(IpuDfsConfig.getFixedDfsName(dfsName))) {
					final DfsEntity dfsConf = IpuDfsFactory.getDfsEntity(dfsName);
					if(Objects.nonNull(dfsConf)) {
						currDfsName.set(IpuDfsConfig.getFixedDfsName(dfsName));
						insecures.get().put(IpuDfsConfig.getFixedDfsName(dfsName), dfsConf.isInsecure());
						final IpuMinioClient insClient = IpuMinioClient.builder()
								.endpoint(dfsConf.getDfsUrl())
								.region(dfsConf.getRegionName())
								.credentials(dfsConf.getAccessKey(), dfsConf.getSecretKey())
								.build();
						clientsMap.get().put(IpuDfsConfig.getFixedDfsName(dfsName), insClient);
					}else{
						LOGGER.error("找不到minio配置，无法创建minio句柄");
					}
				}
			}
		}
		return clientsMap.get().get(IpuDfsConfig.getFixedDfsName(dfsName));
	}

	/**
	 * If the fixed name is unknown and the raw name is not "default", it returns the "default"
	 * entry, which is null when none is configured. Asking for "default" itself when it is missing
	 * throws IpuException.
	 */
	public static DfsEntity getDfsEntity(String dfsName) throws Exception {
		if (!IpuDfsConfig.getDFSMap().containsKey(IpuDfsConfig.getFixedDfsName(dfsName))) {
			// unknown names fall back to the default configuration
			if (!DEFAULT_DFS_NAME.equals(dfsName)) {
				return (DfsEntity) IpuDfsConfig.getDFSMap().get(DEFAULT_DFS_NAME);
			} else {
				LOGGER.error("没有在ipu-s3.xml里找到缺省配置");
				throw new IpuException("没有在ipu-s3.xml里找到缺省配置");
			}
		} else {
			return (DfsEntity) IpuDfsConfig.getDFSMap().get(IpuDfsConfig.getFixedDfsName(dfsName));
		}
	}

	/**
	 * Removes entries for this exact key on the current thread only.
	 */
	public static void close(String dfsName) {
		insecures.get().remove(dfsName);
		clientsMap.get().remove(dfsName);
	}

	public static void closeAll() {
		insecures.get().clear();
		clientsMap.get().clear();
		// Calling remove after clear means the next get() on this thread starts with new empty
		// maps and currDfsName reset to "default".
		currDfsName.remove();
		insecures.remove();
		clientsMap.remove();
	}

	public static boolean isInsecure() {
		// Unboxing throws NullPointerException if this thread has no flag stored for the current
		// name.
		return insecures.get().get(currDfsName.get());
	}

}
