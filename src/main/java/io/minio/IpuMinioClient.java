/*
 * Wraps a MinioClient so callers see only the bucket and object calls listed here, each forwarded
 * unchanged to the one client held. Instances come only from the nested builder. Its build() asks
 * IpuDfsFactory.isInsecure() at that moment and, when the answer is true, turns off certificate
 * checking before wrapping. The insecure flag must therefore be set in the factory before build()
 * is called, and a later change leaves clients already built untouched.
 */
package io.minio;

import com.ai.ipu.dfs.s3.IpuDfsFactory;

import io.minio.messages.Bucket;
import io.minio.messages.DeleteError;
import io.minio.messages.Item;

import java.io.InputStream;
import java.util.List;

/**
 * @title IpuMinioClient
 * @package io.minio
 * @description 对MinioClient的封装; build()时按IpuDfsFactory.isInsecure()决定是否跳过TLS证书校验
 */
public class IpuMinioClient {

    /**
     * Set once in the private constructor; every method delegates to it and lets whatever MinIO
     * throws propagate.
     */
    private final MinioClient client;

    private IpuMinioClient(MinioClient client) {
        this.client = client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean bucketExists(BucketExistsArgs args) throws Exception {
        return client.bucketExists(args);
    }

    public void makeBucket(MakeBucketArgs args) throws Exception {
        client.makeBucket(args);
    }

    public void removeBucket(RemoveBucketArgs args) throws Exception {
        client.removeBucket(args);
    }

    public List<Bucket> listBuckets() throws Exception {
        return client.listBuckets();
    }

    public Iterable<Result<Item>> listObjects(ListObjectsArgs args) {
        return client.listObjects(args);
    }

    public Iterable<Result<DeleteError>> removeObjects(RemoveObjectsArgs args) {
        return client.removeObjects(args);
    }

    public void removeObject(RemoveObjectArgs args) throws Exception {
        client.removeObject(args);
    }

    public InputStream getObject(GetObjectArgs args) throws Exception {
        return client.getObject(args);
    }

    public ObjectWriteResponse putObject(PutObjectArgs args) throws Exception {
        return client.putObject(args);
    }

    public String getPresignedObjectUrl(GetPresignedObjectUrlArgs args) throws Exception {
        return client.getPresignedObjectUrl(args);
    }

    public static final class Builder {

        /**
         * Each wrapper builder owns one MinIO builder; endpoint, region and credentials accumulate
         * on it until build().
         */
        private final MinioClient.Builder builder = MinioClient.builder();

        public Builder endpoint(String endpoint) {
            builder.endpoint(endpoint);
            return this;
        }

        public Builder region(String region) {
            builder.region(region);
            return this;
        }

        public Builder credentials(String accessKey, String secretKey) {
            builder.credentials(accessKey, secretKey);
            return this;
        }

        public IpuMinioClient build() throws Exception {
            MinioClient client = builder.build();
            // Read at build time, not when the builder is created, so the factory's current
            // setting applies.
            if (IpuDfsFactory.isInsecure()) {
                client.ignoreCertCheck();
            }
            return new IpuMinioClient(client);
        }
    }
}
