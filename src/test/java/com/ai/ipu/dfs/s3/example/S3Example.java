package com.ai.ipu.dfs.s3.example;

import com.ai.ipu.dfs.s3.IFs;
import com.ai.ipu.dfs.s3.aspect.IpuS3Aspect;
import com.ai.ipu.dfs.s3.conf.IpuS3BeanConfiguration;

import io.minio.http.Method;
import io.minio.messages.Item;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

/**
 * Example of use, not a test (see README): a Spring application that takes the IFs bean and, for a local file
 * and the delete token given as arguments, uploads, lists, downloads, presigns and deletes. Needs -Dipu.s3.dfsName.
 */
@Configuration
@EnableAspectJAutoProxy
@Import({ IpuS3BeanConfiguration.class, IpuS3Aspect.class })
public class S3Example {

	// args[0] is the local file and args[1] the delete token; fewer arguments throw
	// ArrayIndexOutOfBoundsException.
	public static void main(String[] args) throws Exception {
		Path file = Path.of(args[0]);
		// Only the file name is kept: /tmp/a.txt becomes the key example/a.txt.
		String name = "example/" + file.getFileName();
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(S3Example.class)) {
			IFs fs = context.getBean(IFs.class);
			System.out.println("uploaded: " + fs.uploadFile("example", file.toString(), name, "application/octet-stream"));
			// At most 10 objects; true lists keys in nested folders too, as MinIOFsTest shows.
			for (Item item : fs.getAllByPrefix("example", "example/", 10, true)) {
				System.out.println("listed: " + item.objectName() + " (" + item.size() + " bytes)");
			}
			Path copy = Files.createTempFile("s3-example", ".download");
			fs.downloadFile("example", name, copy.toString());
			System.out.println("downloaded to " + copy + " (" + Files.size(copy) + " bytes)");
			System.out.println("presigned URL: " + fs.getDownloadUrl("example", Method.GET, name, 600));
			System.out.println("file deleted: " + fs.deleteFile("example", name, args[1]));
			// The bucket goes after the file; the temporary download copy is left on disk.
			System.out.println("bucket deleted: " + fs.deleteBucket("example", args[1]));
		}
	}
}
