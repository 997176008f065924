// Stand-in for ipu-basic's BaseConfig (the maker's library can't be had): holds parsed configurations
// under a fixed name, which is the plain name at the default version and includes any other version.
package com.ai.ipu.basic.config;

import java.util.HashMap;
import java.util.Map;

public class BaseConfig {

	private static final String DEFAULT_VERSION = "0.0";

	private final Map<String, Object> confs = new HashMap<>();

	private final Map<String, String> versions = new HashMap<>();

	private final Map<String, String> tenantIds = new HashMap<>();

	private final Map<String, String> dataSources = new HashMap<>();

	public void setDataSource(String configName, String source) {
		dataSources.put(configName, source);
	}

	public Map<String, Object> getConfs() {
		return confs;
	}

	public void setConfs(String fixedName, Object conf) {
		confs.put(fixedName, conf);
	}

	public void setVersion(String name, String version) {
		versions.put(name, version);
	}

	public void setFixedName(String name, String version) {
		setVersion(name, version);
	}

	public String getFixedName(String name) {
		String version = versions.getOrDefault(name, DEFAULT_VERSION);
		return DEFAULT_VERSION.equals(version) ? name : name + "_" + version;
	}

	public void setTenantId(String fixedName, String tenantId) {
		tenantIds.put(fixedName, tenantId);
	}

	public String getTenantId(String fixedName) {
		return tenantIds.get(fixedName);
	}
}
