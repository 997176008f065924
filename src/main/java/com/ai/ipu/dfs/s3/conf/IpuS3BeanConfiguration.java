/*
 * Registers an IFs Spring bean backed by MinIOFs for the store named by the ipu.s3.dfsName
 * property. No default is given, so context startup fails if the property is missing.
 */
package com.ai.ipu.dfs.s3.conf;

import com.ai.ipu.dfs.s3.IFs;
import com.ai.ipu.dfs.s3.minio.MinIOFs;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
@EqualsAndHashCode
@ToString
public class IpuS3BeanConfiguration {

	@Value("${ipu.s3.dfsName}")
	String dfsName;

	@Bean
	IFs iFs() throws Exception {
		return new MinIOFs(dfsName);
	}

}
