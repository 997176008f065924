/*
 * Declares the storage operations the rest of the program calls: bucket checks, listing, creation
 * and deletion, plus file upload, download and URL generation. Most operations come in pairs, one
 * taking a BucketEntity and one taking a plain bucket name. Every method may throw Exception, and
 * listings return the MinIO Bucket and Item types.
 */
package com.ai.ipu.dfs.s3;

import com.ai.ipu.dfs.s3.entity.BucketEntity;

import io.minio.http.Method;
import io.minio.messages.Bucket;
import io.minio.messages.Item;

import java.io.InputStream;
import java.util.List;

public interface IFs {

	boolean isBucketExist(BucketEntity bucketEntity) throws Exception;

	boolean isBucketExist(String bucketName) throws Exception;

	List<Bucket> getAllBuckets(BucketEntity bucketEntity) throws Exception;

	/**
	 * The no-argument form pairs with the BucketEntity form; there is no bucket-name variant.
	 */
	List<Bucket> getAllBuckets() throws Exception;

	List<Item> getAllByPrefix(BucketEntity bucketEntity, String prefix, int maxNum, boolean recursive) throws Exception;

	List<Item> getAllByPrefix(String bucketName, String prefix, int maxNum, boolean recursive) throws Exception;

	boolean createBucket(BucketEntity bucketEntity) throws Exception;

	boolean createBucket(String bucketName) throws Exception;

	/**
	 * Bucket and file deletion both require a deleteToken argument besides the target.
	 */
	boolean deleteBucket(BucketEntity bucketEntity, String deleteToken) throws Exception;

	boolean deleteBucket(String bucketName, String deleteToken) throws Exception;

	boolean deleteFile(BucketEntity bucketEntity, String minioLabel, String deleteToken) throws Exception;

	boolean deleteFile(String bucketName, String minioLabel, String deleteToken) throws Exception;

	/**
	 * Returns the object content as a stream; the three-argument overload below writes it to a
	 * local path and reports success as a boolean.
	 */
	InputStream downloadFile(BucketEntity bucketEntity, String minioLabel) throws Exception;

	InputStream downloadFile(String bucketName, String minioLabel) throws Exception;

	boolean downloadFile(BucketEntity bucketEntity, String minioLabel, String localFile) throws Exception;

	boolean downloadFile(String bucketName, String minioLabel, String localFile) throws Exception;

	boolean uploadFile(BucketEntity bucketEntity, InputStream inputStream, long length, String minioLabel,
			String contentType) throws Exception;

	boolean uploadFile(String bucketName, InputStream inputStream, long length, String minioLabel, String contentType) throws Exception;

	boolean uploadFile(BucketEntity bucketEntity, String localFile, String minioLabel, String contentType)
			throws Exception;

	boolean uploadFile(String bucketName, String localFile, String minioLabel, String contentType) throws Exception;

	/**
	 * Method is the MinIO HTTP method enum, and expireSeconds is passed alongside it as the link
	 * lifetime.
	 */
	String getDownloadUrl(BucketEntity bucketEntity, Method method, String minioLabel, int expireSeconds) throws Exception;

	String getDownloadUrl(String bucketName, Method method, String minioLabel, int expireSeconds) throws Exception;
}
