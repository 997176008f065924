/*
 * Holds the filesystem name, bucket name and region that MinIOFs passes to each bucket and object
 * call; Lombok generates the accessors, equals and hashCode.
 */
package com.ai.ipu.dfs.s3.entity;

import com.ai.ipu.basic.doc.NonJavaDoc;

import lombok.Data;

/**
 * @title BucketEntity
 * @package com.ai.ipu.dfs.s3.entity
 * @description Bucket的抽象对象
 */
@Data
@NonJavaDoc
public class BucketEntity {

    private String dfsName;
    private String bucketName;
    private String regionName;


    public BucketEntity(){

    }

    public BucketEntity(String dfsName,String bucketName,String regionName){
        this.dfsName = dfsName;
        this.bucketName = bucketName;
        this.regionName = regionName;
    }
}
