/*
 * Holds one file-system entry from the configuration: endpoint, region, credentials, delete token
 * and whether TLS checks are skipped, with Lombok-generated accessors.
 */
package com.ai.ipu.dfs.s3.entity;

import com.ai.ipu.basic.doc.NonJavaDoc;

import lombok.Data;

/**
 * @title DfsEntity
 * @package com.ai.ipu.dfs.s3.entity
 * @description 文件系统配置(ipu-s3.xml)的抽象对象
 */
@Data
@NonJavaDoc
public class DfsEntity {

    private String dfsName;
    private String dfsType;
    private String accessKey;
    private String secretKey;
    private String dfsUrl;
    private String regionName;
    private String deleteToken;
    private boolean insecure;
}
