/*
 * Loads ipu-s3.xml from the classpath into a lazily created singleton and turns each configured
 * store into a DfsEntity plus a raw attribute map. parseIpuConfig walks the "dfs" list, collects
 * name/value pairs from the config_attr of each "fs" child, DES-decrypts AccessKey, SecretKey and
 * DeleteToken, then registers the entity in BaseConfig under a fixed name built from the store
 * name and its version. The static lookups turn a plain name into that fixed name before reading.
 * The static parseIpuConfig overload loads data from another source and records that source.
 */
package com.ai.ipu.dfs.s3.conf;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.basic.config.BaseConfig;
import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.dfs.s3.entity.DfsEntity;
import com.ai.ipu.dfs.s3.util.IpuDfsConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NonJavaDoc
public class IpuDfsConfig extends BaseConfig {

	private static final transient ILogger log = IpuLoggerFactory.createLogger(IpuDfsConfig.class);

	private static final String FS_CONFIG_FILE = "ipu-s3.xml";

	private static final String ROOT_PATH = "dfs";
	
	private static final String CONFIG_PATH = "fs";
	
	private static final String CONFIG_PATH_PART = "fs_attr";

	private static final String CONFIG_ATTR = "config_attr";
	
	private static final String ATTR_NAME = "name";

	private static final String ATTR_VALUE = "value";

	private static final String ATTR_TYPE = "type";

	/**
	 * Created on the first getInstance call, which also parses the classpath file.
	 */
	private static IpuDfsConfig config;

	/**
	 * Keyed by fixed name; each value holds the decrypted attribute map under "fs_attr" and the
	 * type string under DFS_TYPE.
	 */
	private final Map<String, Map<String, Object>> fsMaps = new HashMap<>();

	private IpuDfsConfig() throws Exception {
		Dom4jHelper dh = new Dom4jHelper(this.getClass().getClassLoader().getResourceAsStream(FS_CONFIG_FILE));
		log.debug("parseIpuConfig result:" + parseIpuConfig(dh.getAll()).keySet());
		super.setDataSource(FS_CONFIG_FILE, "localFile");
	}

	public static IpuDfsConfig getInstance() throws Exception {
		if (config == null) {
			config = new IpuDfsConfig();
		}
		return config;
	}

	public static Map<String, Object> getDFSMap() throws Exception {
		return getInstance().getConfs();
	}

	/**
	 * Returns null for an unknown name; getFsType checks for that, while getFsAttr dereferences
	 * the result directly.
	 */
	public static Map<String, Object> getFsEntity(String fsName) throws Exception {
		return getInstance().fsMaps.get(getInstance().getFixedName(fsName));
	}
	
	public static String getFsAttr(String fsName,String attrName) throws Exception{
		return ((Map<String,String>)getFsEntity(fsName).get(CONFIG_PATH_PART)).get(attrName);
	}
	
	/**
	 * The default replaces only a missing (null) attribute; an empty string is returned as it is.
	 */
	public static String getFsDefaultAttr(String fsName,String attrName,String defaultValue) throws Exception{
		String value=getFsAttr(fsName,attrName);
		return value==null?defaultValue:value;
	}

	public static String getFsType(String fsName) throws Exception {
		Map<String, Object> fs = getFsEntity(fsName);
		if (fs == null) {
			return null;
		}
		return (String) fs.get(IpuDfsConstant.DFS_TYPE);
	}

	/**
	 * getInstance runs first, so the classpath file is always parsed before the supplied data, and
	 * entries with the same fixed name are overwritten by this data.
	 */
	public static Map<String, Object> parseIpuConfig(HashMap<String, ?> data, String source) throws Exception{
		if (data == null || data.isEmpty()) {
			IpuUtility.error("报文为空，请检查配置中心" + source + "是否有配置数据！");
		}
		Map<String, Object> map = getInstance().parseIpuConfig(data);
		log.debug("parseIpuConfig result:" + map.keySet());
		getInstance().setDataSource(FS_CONFIG_FILE, source);
		return map;
	}

	public Map<String, Object> parseIpuConfig(Map<String, ?> data) throws Exception{
		if (data == null || data.isEmpty()) {
			IpuUtility.error("报文为空，请检查配置文件" + FS_CONFIG_FILE);
		}
		Map<String, Object> ipuConfig = new HashMap<>();
		List<Map<String, Object>> configs = (List<Map<String, Object>>) data.get(ROOT_PATH);
		// Each element is one store; the "fs" children add an attribute only when they carry
		// config_attr, and a repeated attribute name keeps the last value.
		for (Map<String, Object> config : configs) {
			Map<String, Object> fsMap = new HashMap<>();
			Map<String, String> configAttr = new HashMap<>();
			Map<String, String> fsAttrMap = (Map<String, String>) config.get(CONFIG_PATH_PART);
			List<Map<String, Object>> fsList = (List<Map<String, Object>>) config.get(CONFIG_PATH);
			for (Map<String, Object> map : fsList) {
				if (map.get(CONFIG_ATTR) != null) {
					Map<String, String> configValue = (Map<String, String>) map.get(CONFIG_ATTR);
					configAttr.put(configValue.get(ATTR_NAME), configValue.get(ATTR_VALUE));
				}
			}
			String fsName = fsAttrMap.get(ATTR_NAME);
			String fsType = fsAttrMap.get(ATTR_TYPE);
			// A store without a version attribute is registered as version "0.0".
			String version=configAttr.getOrDefault("version", "0.0");
			setVersion(fsName, version);
			String encryptAccessKey = configAttr.get("AccessKey");
			if (!StringUtil.isEmpty(encryptAccessKey)) {
				configAttr.put("AccessKey", DES.decryptString(encryptAccessKey, null));
			}
			String encryptSecretKey = configAttr.get("SecretKey");
			if (!StringUtil.isEmpty(encryptSecretKey)) {
				configAttr.put("SecretKey", DES.decryptString(encryptSecretKey, null));
			}
			String encryptDeleteToken = configAttr.get("DeleteToken");
			if (!StringUtil.isEmpty(encryptDeleteToken)) {
				configAttr.put("DeleteToken", DES.decryptString(encryptDeleteToken, null));
			}
			fsMap.put(CONFIG_PATH_PART, configAttr);
			// Every key used after this line is the fixed name, not the plain fsName.
			super.setFixedName(fsName,configAttr.getOrDefault("version", "0.0"));
			super.setTenantId(super.getFixedName(fsName),configAttr.get("tenantId"));
			final DfsEntity dfsEntity = new DfsEntity();
			// At this point fsMap holds only the "fs_attr" entry, so the lambda runs once, and any
			// Insecure value other than a case-insensitive "true" becomes false.
			fsMap.entrySet().forEach(e -> {
				Map<String, Object> fs = (Map<String, Object>) e.getValue();
				dfsEntity.setDfsName(fsName);
				dfsEntity.setDfsType(fsType);
				dfsEntity.setAccessKey((String)fs.get("AccessKey"));
				dfsEntity.setSecretKey((String)fs.get("SecretKey"));
				dfsEntity.setDfsUrl((String)fs.get("DfsUrl"));
				dfsEntity.setRegionName((String)fs.get("RegionName"));
				dfsEntity.setDeleteToken((String)fs.get("DeleteToken"));
				dfsEntity.setInsecure(Boolean.valueOf((String)fs.getOrDefault("Insecure", "false")));
			});
			super.setConfs(super.getFixedName(fsName), dfsEntity);
			// The type is added after the lambda because casting this String entry to a Map there
			// would throw ClassCastException.
			fsMap.put(IpuDfsConstant.DFS_TYPE, fsType);
			fsMaps.put(super.getFixedName(fsName), fsMap);
			// The returned map is keyed by plain name, while fsMaps and BaseConfig use the fixed
			// name.
			ipuConfig.put(fsName, fsMap);
		}
		return ipuConfig;
	}
	
	public static String getTenantID(String fsName) throws Exception {
		return getInstance().getTenantId(getInstance().getFixedName(fsName));
	}

	public static String getFixedDfsName(String fsName) throws Exception {
		return getInstance().getFixedName(fsName);
	}

}
