/*
 * Implements IFs on top of an IpuMinioClient that is looked up by the configured dfsName for every
 * operation. Each operation comes in two forms: one takes a BucketEntity and talks to the client,
 * and the other takes a bucket name, fills a BucketEntity from the DfsEntity registered under
 * dfsName, and delegates. Deletions require a caller token that matches the DfsEntity's delete
 * token, and deleting a bucket first empties it. Uploads create the bucket when it is missing,
 * while listings and presigned URLs clamp their size and expiry arguments before calling the
 * client.
 */
package com.ai.ipu.dfs.s3.minio;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.dfs.s3.IFs;
import com.ai.ipu.dfs.s3.IpuDfsFactory;
import com.ai.ipu.dfs.s3.entity.BucketEntity;
import com.ai.ipu.dfs.s3.entity.DfsEntity;
import com.ai.ipu.dfs.s3.util.IpuDfsConstant;
import com.google.common.base.Objects;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetPresignedObjectUrlArgs;
import io.minio.IpuMinioClient;
import io.minio.ListObjectsArgs;
import io.minio.MakeBucketArgs;
import io.minio.PutObjectArgs;
import io.minio.RemoveBucketArgs;
import io.minio.RemoveObjectArgs;
import io.minio.RemoveObjectsArgs;
import io.minio.Result;
import io.minio.http.Method;
import io.minio.messages.Bucket;
import io.minio.messages.DeleteError;
import io.minio.messages.DeleteObject;
import io.minio.messages.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * @title MinIOFs
 * @package com.ai.ipu.dfs.s3.minio
 * @description MinIO抽象
 */
@NonJavaDoc
public class MinIOFs implements IFs {


    /**
     * Used only by deleteFiles, to report objects the server failed to remove.
     */
    private static final transient ILogger log = IpuLoggerFactory.createLogger(MinIOFs.class);

    /**
     * Key into IpuDfsFactory for both the client and, in the bucket-name overloads, the DfsEntity
     * that supplies the dfs name and region.
     */
    private String dfsName;

    public MinIOFs(String dfsName) {
        this.dfsName = dfsName;
    }

    @Override
    public boolean createBucket(BucketEntity bucket) throws Exception {
        // Creation is skipped when the bucket already exists, so repeated calls succeed; the
        // second existence check makes the result reflect the server state after the attempt, not
        // whether this call created the bucket.
        if (!isBucketExist(bucket)) {
            takeIpuMinioClient().makeBucket(
                    MakeBucketArgs.builder()
                            .bucket(bucket.getBucketName())
                            .region(bucket.getRegionName())
                            .build());
        }
        return isBucketExist(bucket);
    }

    @Override
    public boolean createBucket(String bucketName) throws Exception {
        // Every bucket-name overload follows this pattern: the DfsEntity registered under this
        // instance's dfsName supplies the dfs name and region, so the bucket is addressed in the
        // configured region.
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return createBucket(bucket);
    }

    @Override
    public boolean deleteBucket(BucketEntity bucket, String deleteToken) throws Exception {
        // The token is checked against the DfsEntity found by the bucket's own dfsName, while the
        // client used comes from this instance's dfsName.
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(bucket.getDfsName());
        // Both tokens must be non-empty and equal; a configured token with a null or empty caller
        // token, or no configured token with any caller token, throws IpuException instead of
        // returning false.
        if (!StringUtil.isEmpty(deleteToken) && !StringUtil.isEmpty(dfsEntity.getDeleteToken()) && Objects.equal(deleteToken, dfsEntity.getDeleteToken())) {
            // The bucket is emptied first, since the S3 remove-bucket call fails on a bucket that
            // still holds objects.
            deleteFiles(bucket);
            takeIpuMinioClient().removeBucket(
                    RemoveBucketArgs.builder()
                            .bucket(bucket.getBucketName())
                            .region(bucket.getRegionName())
                            .build());
            // True means the bucket no longer exists when checked right after removal.
            return !isBucketExist(bucket);
        } else {
            throw new IpuException("无删除权限");
        }
    }

    @Override
    public boolean deleteBucket(String bucketName, String deleteToken) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return deleteBucket(bucket, deleteToken);
    }

    /**
     * 删除指定Bucket的所有文件，注该方法在deleteBucket调用时调用，可用来清空某个Bucket
     */
    private void deleteFiles(BucketEntity bucket) throws Exception {
        //获取当前Bucket的所有文件
        Iterable<Result<Item>> files = takeIpuMinioClient().listObjects(
                ListObjectsArgs.builder()
                        .bucket(bucket.getBucketName())
                        .recursive(true)//是否循环遍历
                        .build());
        // The listing is recursive, so it returns every key, including those under nested
        // prefixes, and none is left behind to block the bucket removal.
        Iterator<Result<Item>> iterator = files.iterator();

        //删除文件
        List<DeleteObject> objects = new LinkedList<>();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Result<Item> result = iterator.next();
                // get() rethrows any error from fetching the listing, which aborts the delete
                // before any removal is attempted.
                Item item = result.get();
                objects.add(new DeleteObject(item.objectName()));
            }
        }

        // An empty bucket passes an empty list here.
        Iterable<Result<DeleteError>> results =
                takeIpuMinioClient().removeObjects(
                        RemoveObjectsArgs.builder()
                                .bucket(bucket.getBucketName())
                                .objects(objects)
                                .build());
        // The MinIO client removes objects lazily as this iterable is consumed, so this loop
        // drives the deletion; each yielded result is a failure that is only logged, and
        // deleteBucket then goes on to try the bucket removal.
        for (Result<DeleteError> result : results) {
            DeleteError error = result.get();
            log.error("Error in deleting object " + error.objectName() + "; " + error.message());
        }
    }

    @Override
    public boolean deleteFile(String bucketName, String minioLabel, String deleteToken) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return deleteFile(bucket, minioLabel, deleteToken);
    }

    @Override
    public boolean deleteFile(BucketEntity bucket, String minioLabel, String deleteToken) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(bucket.getDfsName());
        // Same token rule as in deleteBucket: both values must be non-empty and equal, otherwise
        // IpuException is thrown.
        if (!StringUtil.isEmpty(deleteToken) && !StringUtil.isEmpty(dfsEntity.getDeleteToken()) && Objects.equal(deleteToken, dfsEntity.getDeleteToken())) {
            takeIpuMinioClient().removeObject(
                    RemoveObjectArgs.builder()
                            .bucket(bucket.getBucketName())
                            .object(minioLabel)
                            .region(bucket.getRegionName())
                            .build());
            // True whenever the client call does not throw; S3 removal of a missing key also
            // succeeds, so this does not confirm that the object existed.
            return true;
        } else {
            throw new IpuException("无删除权限");
        }
    }

    @Override
    public InputStream downloadFile(BucketEntity bucket, String minioLabel) throws Exception {
        // The returned stream reads from the server response; the caller must close it.
        return takeIpuMinioClient().getObject(
                GetObjectArgs.builder()
                        .bucket(bucket.getBucketName())
                        .region(bucket.getRegionName())
                        .object(minioLabel)
                        .build()
        );
    }

    @Override
    public InputStream downloadFile(String bucketName, String minioLabel) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return downloadFile(bucket, minioLabel);
    }

    @Override
    public boolean downloadFile(BucketEntity bucket, String minioLabel, String localFile) throws Exception {
        // Streams the object through the single-stream overload and writes it to localFile with
        // FileUtil; any failure surfaces as an exception, so the result is true whenever the
        // method returns.
        InputStream inputStream = downloadFile(bucket, minioLabel);
        FileUtil.writeFile(inputStream, localFile);
        return true;
    }

    @Override
    public boolean downloadFile(String bucketName, String minioLabel, String localFile) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return downloadFile(bucket, minioLabel, localFile);
    }

    @Override
    public List<Bucket> getAllBuckets(BucketEntity bucket) throws Exception {
        // Lists every bucket visible to the client for this dfsName; the bucket's fields do not
        // narrow the result.
        return takeIpuMinioClient().listBuckets();
    }

    @Override
    public List<Bucket> getAllBuckets() throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        // Only the dfs name is filled here, since listing buckets needs no bucket name or region.
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        return getAllBuckets(bucket);
    }

    @Override
    public List<Item> getAllByPrefix(BucketEntity bucket, String prefix, int maxNum, boolean recursive) throws Exception {
        List<Item> objectList = new ArrayList<>();
        int max = 0;
        // Out-of-range sizes fall back to the default rather than to the nearest bound: maxNum 0
        // or -3 becomes DEFAULT_MAX_NUM, and so does any value above it, while a value inside the
        // range is kept.
        if (maxNum < 1 || maxNum > IpuDfsConstant.DEFAULT_MAX_NUM) {
            max = IpuDfsConstant.DEFAULT_MAX_NUM;
        } else {
            max = maxNum;
        }
        Iterable<Result<Item>> results = null;
        // An empty prefix lists from the bucket root; with recursive false, keys below the next
        // slash are grouped into prefix entries instead of being listed one by one.
        if (StringUtil.isEmpty(prefix)) {
            results = takeIpuMinioClient().listObjects(
                    ListObjectsArgs.builder()
                            .bucket(bucket.getBucketName())
                            .recursive(recursive)
                            .maxKeys(max)
                            .build());
        } else {
            results = takeIpuMinioClient().listObjects(
                    ListObjectsArgs.builder()
                            .bucket(bucket.getBucketName())
                            .prefix(prefix)
                            .recursive(recursive)
                            .maxKeys(max)
                            .build());
        }
        if (results != null) {
            Iterator<Result<Item>> iterator = results.iterator();
            if (iterator != null) {
                // maxKeys bounds only each listing request and the iterator keeps fetching further
                // pages, so this size check is what caps the returned list at max items.
                while (iterator.hasNext() && objectList.size() < max) {
                    Result<Item> result = iterator.next();
                    // get() throws if fetching this item failed, and the items collected so far
                    // are discarded.
                    Item item = result.get();
                    objectList.add(item);
                }
            }
        }
        return objectList;
    }

    @Override
    public List<Item> getAllByPrefix(String bucketName, String prefix, int maxNum, boolean recursive) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return getAllByPrefix(bucket, prefix, maxNum, recursive);
    }

    @Override
    public String getDownloadUrl(BucketEntity bucket, Method method, String minioLabel, int expireSeconds) throws Exception {
        int expire;
        // As with maxNum, an expiry below the minimum or above the maximum becomes the maximum,
        // not the nearest bound; a negative expireSeconds, for example, yields a URL valid for
        // DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS.
        if (expireSeconds < IpuDfsConstant.DEFAULT_MIN_EXPIRE_TIMEOUT_SECONDS || expireSeconds > IpuDfsConstant.DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS) {
            expire = IpuDfsConstant.DEFAULT_MAX_EXPIRE_TIMEOUT_SECONDS;
        } else {
            expire = expireSeconds;
        }
        // The URL is signed for the given HTTP method, so a URL signed for GET cannot be used to
        // upload.
        return takeIpuMinioClient().getPresignedObjectUrl(
                GetPresignedObjectUrlArgs.builder()
                        .bucket(bucket.getBucketName())
                        .region(bucket.getRegionName())
                        .method(method)
                        .object(minioLabel)
                        .expiry(expire)
                        .build());
    }

    @Override
    public String getDownloadUrl(String bucketName, Method method, String minioLabel, int expireSeconds) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return getDownloadUrl(bucket, method, minioLabel, expireSeconds);
    }

    @Override
    public boolean isBucketExist(BucketEntity bucket) throws Exception {
        return takeIpuMinioClient().bucketExists(
                BucketExistsArgs.builder()
                        .bucket(bucket.getBucketName())
                        .region(bucket.getRegionName())
                        .build());
    }

    @Override
    public boolean isBucketExist(String bucketName) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return isBucketExist(bucket);
    }

    @Override
    public boolean uploadFile(BucketEntity bucket, InputStream inputStream, long length, String minioLabel, String contentType) throws Exception {
        if (!isBucketExist(bucket)) {//判断bucket是否存在，如不存在则创建
            createBucket(bucket);
        }
        // With the length known, a part size of -1 lets the client choose the part size; the
        // stream is read but not closed here, so closing it is left to the caller.
        takeIpuMinioClient().putObject(
                PutObjectArgs.builder()
                        .bucket(bucket.getBucketName())
                        .region(bucket.getRegionName())
                        .object(minioLabel)
                        .stream(inputStream, length, -1)
                        .contentType(contentType)
                        .build());
        return true;
    }

    @Override
    public boolean uploadFile(String bucketName, InputStream inputStream, long length, String minioLabel, String contentType) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return uploadFile(bucket, inputStream, length, minioLabel, contentType);
    }

    @Override
    public boolean uploadFile(BucketEntity bucket, String localFile, String minioLabel, String contentType) throws Exception {
        InputStream inputStream = null;
        try {
            // The stream opened here is closed in the finally block even when the upload throws;
            // file.length() gives the exact byte count that putObject needs.
            File file = new File(localFile);
            inputStream = new FileInputStream(file);
            uploadFile(bucket, inputStream, file.length(), minioLabel, contentType);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return true;
    }

    @Override
    public boolean uploadFile(String bucketName, String localFile, String minioLabel, String contentType) throws Exception {
        DfsEntity dfsEntity = IpuDfsFactory.getDfsEntity(dfsName);
        BucketEntity bucket = new BucketEntity();
        bucket.setDfsName(dfsEntity.getDfsName());
        bucket.setBucketName(bucketName);
        bucket.setRegionName(dfsEntity.getRegionName());
        return uploadFile(bucket, localFile, minioLabel, contentType);
    }


    /**
     * A client is fetched from the factory on each call rather than kept in a field, so operations
     * such as createBucket request it several times.
     */
    private IpuMinioClient takeIpuMinioClient() throws Exception {
        return IpuDfsFactory.takeIpuMinioClient(dfsName);
    }
}
