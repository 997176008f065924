package com.ai.ipu.dfs.s3;

import com.ai.ipu.dfs.s3.entity.BucketEntity;

import io.minio.http.Method;
import io.minio.messages.Bucket;
import io.minio.messages.Item;

import java.io.InputStream;
import java.util.List;

public interface IFs {

	boolean isBucketExist(BucketEntity bucketEntity) throws Exception;

	boolean isBucketExist(String dfsName) throws Exception;

	List<Bucket> getAllBuckets(BucketEntity bucketEntity) throws Exception;

	List<Bucket> getAllBuckets() throws Exception;

	List<Item> getAllByPrefix(BucketEntity bucketEntity, String bucketName, int times, boolean filter) throws Exception;

	List<Item> getAllByPrefix(String dfsName, String bucketName, int times, boolean filter) throws Exception;

	boolean createBucket(BucketEntity bucketEntity) throws Exception;

	boolean createBucket(String dfsName) throws Exception;

	boolean deleteBucket(BucketEntity bucketEntity, String token) throws Exception;

	boolean deleteBucket(String dfsName, String token) throws Exception;

	boolean deleteFile(BucketEntity bucketEntity, String bucketName, String filePath) throws Exception;

	boolean deleteFile(String bucketName, String filePath, String fileName) throws Exception;

	InputStream downloadFile(BucketEntity bucketEntity, String fileFullPath) throws Exception;

	InputStream downloadFile(String bucketName, String fileFullPath) throws Exception;

	boolean downloadFile(BucketEntity bucketEntity, String fileFullPath, String localFullPath) throws Exception;

	boolean downloadFile(String dfsName, String fileFullPath, String localFullPath) throws Exception;

	boolean uploadFile(BucketEntity bucketEntity, InputStream inputStream, long fileSize, String filePath,
			String fileName) throws Exception;

	boolean uploadFile(String dfsName, InputStream inputStream, long fileSize, String filePath, String fileName) throws Exception;

	boolean uploadFile(BucketEntity bucketEntity, String sourceLocalFullPath, String filePath, String fileName)
			throws Exception;

	boolean uploadFile(String dfsName, String sourceLocalFullPath, String filePath, String fileName) throws Exception;

	String getDownloadUrl(BucketEntity bucketEntity, Method method, String fileName, int expires) throws Exception;

	String getDownloadUrl(String bucketName, Method method, String fileName, int expires) throws Exception;
}
