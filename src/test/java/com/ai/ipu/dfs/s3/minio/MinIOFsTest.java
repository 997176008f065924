/*
 * Drives the MinIO-backed IFs end to end against the in-JVM S3 server, covering buckets, uploads
 * from streams and files, prefix listing, downloads, presigned URLs and token-guarded deletes. The
 * IFs for the default fs is fetched once and shared by all tests. Each test uses its own bucket
 * name, so results don't depend on the order the tests run in. Local files go in a per-test
 * temporary directory that JUnit removes.
 */
package com.ai.ipu.dfs.s3.minio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.dfs.s3.IFs;
import com.ai.ipu.dfs.s3.IpuDfsFactory;
import com.ai.ipu.dfs.s3.S3Server;

import io.minio.http.Method;
import io.minio.messages.Bucket;
import io.minio.messages.Item;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MinIOFsTest {

	/**
	 * Must match the DeleteToken configured for the default fs, since deletes with any other value
	 * are refused.
	 */
	private static final String TOKEN = "ipudeletetoken";

	private static IFs fs;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		S3Server.start();
		fs = IpuDfsFactory.getFsClient("default");
	}

	@Test
	void buckets() throws Exception {
		assertTrue(fs.createBucket("buckets"));
		assertTrue(fs.isBucketExist("buckets"));
		assertTrue(fs.getAllBuckets().stream().map(Bucket::name).anyMatch("buckets"::equals));
		// The bucket still holds an object when deleted, so deleteBucket is expected to remove its
		// contents rather than fail on a non-empty bucket.
		put("buckets", "a/b.txt", "data");
		assertTrue(fs.deleteBucket("buckets", TOKEN));
		assertFalse(fs.isBucketExist("buckets"));
	}

	@Test
	void uploadFromStreamAndLocalFileCreatingTheBucket() throws Exception {
		// The bucket does not exist yet, and the first upload is expected to create it.
		assertFalse(fs.isBucketExist("uploads"));
		put("uploads", "stream.txt", "from a stream");
		Path local = Files.writeString(dir.resolve("local.txt"), "from a file");
		assertTrue(fs.uploadFile("uploads", local.toString(), "file.txt", "text/plain"));
		assertEquals("from a stream", read(fs.downloadFile("uploads", "stream.txt")));
		assertEquals("from a file", read(fs.downloadFile("uploads", "file.txt")));
	}

	@Test
	void listByPrefix() throws Exception {
		put("listing", "docs/a.txt", "a");
		put("listing", "docs/sub/b.txt", "b");
		put("listing", "other.txt", "o");
		// With recursion on, both objects under docs/ are listed, and a limit of 0 still returns
		// both.
		assertEquals(List.of("docs/a.txt", "docs/sub/b.txt"), names(fs.getAllByPrefix("listing", "docs/", 0, true)));
		// Without recursion the nested object shows only as its common prefix docs/sub/.
		assertEquals(List.of("docs/a.txt", "docs/sub/"), names(fs.getAllByPrefix("listing", "docs/", 10, false)));
		// An empty prefix lists the whole bucket; a limit of 2 cuts its three objects down to two.
		assertEquals(3, fs.getAllByPrefix("listing", "", 10, true).size());
		assertEquals(2, fs.getAllByPrefix("listing", "", 2, true).size());
	}

	@Test
	void downloadToStreamAndLocalFile() throws Exception {
		put("downloads", "d.txt", "downloaded");
		assertEquals("downloaded", read(fs.downloadFile("downloads", "d.txt")));
		Path local = dir.resolve("d.txt");
		assertTrue(fs.downloadFile("downloads", "d.txt", local.toString()));
		assertEquals("downloaded", Files.readString(local));
	}

	@Test
	void presignedUrl() throws Exception {
		put("presigned", "p.txt", "signed");
		// The URL is signed for 60 seconds and fetched with a plain HTTP client that sends no
		// credentials.
		String url = fs.getDownloadUrl("presigned", Method.GET, "p.txt", 60);
		HttpResponse<String> response = HttpClient.newHttpClient()
				.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		assertEquals("signed", response.body());
	}

	@Test
	void deleteFileWithToken() throws Exception {
		put("deletes", "x.txt", "x");
		assertTrue(fs.deleteFile("deletes", "x.txt", TOKEN));
		// Listing the prefix x afterwards finds nothing, which shows the object is gone.
		assertTrue(fs.getAllByPrefix("deletes", "x", 10, true).isEmpty());
	}

	@Test
	void wrongOrEmptyTokenRefused() throws Exception {
		put("refused", "r.txt", "r");
		// A wrong, empty or null token throws IpuException for files and buckets alike, and the
		// object stays readable afterwards.
		assertThrows(IpuException.class, () -> fs.deleteFile("refused", "r.txt", "wrong"));
		assertThrows(IpuException.class, () -> fs.deleteFile("refused", "r.txt", ""));
		assertThrows(IpuException.class, () -> fs.deleteBucket("refused", "wrong"));
		assertThrows(IpuException.class, () -> fs.deleteBucket("refused", null));
		assertEquals("r", read(fs.downloadFile("refused", "r.txt")));
	}

	/**
	 * Uploads a UTF-8 string through the stream overload, passing its byte length as the size.
	 */
	private static void put(String bucket, String name, String content) throws Exception {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		assertTrue(fs.uploadFile(bucket, new ByteArrayInputStream(bytes), bytes.length, name, "text/plain"));
	}

	private static String read(InputStream in) throws Exception {
		// try (in) closes the stream the IFs returned once it has been read fully.
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sorts the object names so the assertions don't depend on listing order.
	 */
	private static List<String> names(List<Item> items) {
		return items.stream().map(Item::objectName).sorted().collect(Collectors.toList());
	}
}
