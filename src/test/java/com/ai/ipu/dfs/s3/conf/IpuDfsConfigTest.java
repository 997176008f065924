/*
 * Checks how the configuration layer reads file systems: the entries loaded from ipu-s3.xml,
 * attribute lookups with defaults, and a configuration-centre push that adds or updates an fs. A
 * pushed map is built by parsing inline XML with Dom4jHelper and handed to
 * IpuDfsConfig.parseIpuConfig. The tests share static state in IpuDfsFactory and IpuDfsConfig, so
 * the fs named pushed stays registered once added.
 */
package com.ai.ipu.dfs.s3.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.dfs.s3.IpuDfsFactory;
import com.ai.ipu.dfs.s3.entity.DfsEntity;

import io.minio.IpuMinioClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class IpuDfsConfigTest {

	@Test
	void loadsIpuS3Xml() throws Exception {
		DfsEntity dfs = IpuDfsFactory.getDfsEntity("default");
		assertEquals("default", dfs.getDfsName());
		assertEquals("minio", dfs.getDfsType());
		assertEquals("ipuaccess", dfs.getAccessKey());
		assertEquals("ipusecretkey", dfs.getSecretKey());
		assertEquals("ipudeletetoken", dfs.getDeleteToken());
		assertEquals("http://127.0.0.1:9000", dfs.getDfsUrl());
		assertEquals("us-east-1", dfs.getRegionName());
		assertFalse(dfs.isInsecure());
		// An unknown name falls back to the default entry, returning the very same object.
		assertSame(dfs, IpuDfsFactory.getDfsEntity("unknown"));
		assertEquals("ipu", IpuDfsConfig.getTenantID("default"));
		assertEquals("default", IpuDfsConfig.getFixedDfsName("default"));
	}

	@Test
	void readsFsAttributesAndType() throws Exception {
		assertEquals("http://127.0.0.1:9000", IpuDfsConfig.getFsAttr("default", "DfsUrl"));
		assertEquals("us-east-1", IpuDfsConfig.getFsDefaultAttr("default", "RegionName", "cn"));
		// A missing attribute yields the supplied default instead of null.
		assertEquals("cn", IpuDfsConfig.getFsDefaultAttr("default", "Missing", "cn"));
		assertEquals("minio", IpuDfsConfig.getFsType("default"));
	}

	@Test
	void configCentrePushAddsFsAndNewVersionGivesNewClient() throws Exception {
		// The first push carries no version element, so the fixed name stays plain. The pushed
		// AccessKey is hex text, and the entity is expected to hold the plain key instead.
		IpuDfsConfig.parseIpuConfig(pushed("http://127.0.0.1:9001", ""), "nacos");
		assertEquals("http://127.0.0.1:9001", IpuDfsFactory.getDfsEntity("pushed").getDfsUrl());
		assertEquals("ipuaccess", IpuDfsFactory.getDfsEntity("pushed").getAccessKey());
		IpuMinioClient before = IpuDfsFactory.takeIpuMinioClient("pushed");

		// Pushing version 1.1 moves the fixed name to pushed_1.1 and replaces the URL, the
		// insecure flag and the client taken before with a newly built one.
		IpuDfsConfig.parseIpuConfig(pushed("https://127.0.0.1:9002", "<config name=\"version\" value=\"1.1\"/>"), "nacos");
		assertEquals("pushed_1.1", IpuDfsConfig.getFixedDfsName("pushed"));
		DfsEntity dfs = IpuDfsFactory.getDfsEntity("pushed");
		assertEquals("https://127.0.0.1:9002", dfs.getDfsUrl());
		assertEquals(true, dfs.isInsecure());
		assertNotSame(before, IpuDfsFactory.takeIpuMinioClient("pushed"));

		// An empty map holds no fs entries and is refused with an IpuException.
		assertThrows(IpuException.class, () -> IpuDfsConfig.parseIpuConfig(new HashMap<>(), "nacos"));
	}

	/**
	 * Builds the map for one fs named pushed, with DfsUrl, both keys and Insecure=true, plus any
	 * extra config elements such as a version.
	 */
	private static HashMap<String, Object> pushed(String url, String extra) throws Exception {
		String xml = "<dfs><fs name=\"pushed\" type=\"minio\"><config name=\"DfsUrl\" value=\"" + url + "\"/>"
				+ "<config name=\"AccessKey\" value=\"cf7c2c72ad34a2752ce482f97a4c22f6\"/>"
				+ "<config name=\"SecretKey\" value=\"eec62af97674d3e359526f22c6bd82ae\"/>"
				+ "<config name=\"Insecure\" value=\"true\"/>" + extra + "</fs></dfs>";
		return new Dom4jHelper(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getAll();
	}
}
