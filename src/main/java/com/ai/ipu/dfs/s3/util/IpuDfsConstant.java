/*
 * Shared string keys and integer limits, kept as public static constants and grouped into two
 * nested interfaces for configuration sources and store attributes.
 */
package com.ai.ipu.dfs.s3.util;

import com.ai.ipu.basic.doc.NonJavaDoc;

@NonJavaDoc
public class IpuDfsConstant {
    public static final String DFS_NAME = "fs_name";
    public static final String DFS_TYPE = "fs_type";
    public static final String DFS_ATTR = "fs_attr";
    public static final int DEFAULT_MAX_NUM=100;
    /**
     * 24*3600 evaluates to 86400 seconds, one day, set against the 30-second minimum below.
     */
    public static final int DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS = 24*3600;
    public static final int DEFAULT_MIN_EXPIRE_TIMEOUT_SECONDS = 30;

    @NonJavaDoc
    public interface ConfigSource{
        /**
         * zookeeper配置服务配置
         */
        String ZK="zk";
        /**
         * nacos配置服务
         */
        String NACOS="nacos";
        /**
         * 文件配置
         */
        String FILE="file";
    }
    @NonJavaDoc
    public interface DfsAttr{
        String ACCESS_KEY = "AccessKey";
        String URL = "DfsUrl";
        String SECRET_KEY = "SecretKey";
        String REGION_NAME = "RegionName";
        String DELETE_TOKEN = "DeleteToken";
        String INSECURE = "Insecure";
    }
}
