// Stand-in for ipu-basic's FileUtil (the maker's library can't be had): writes a stream to a file and closes it.
package com.ai.ipu.basic.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	public static void writeFile(InputStream in, String filePath) throws IOException {
		try (InputStream is = in) {
			Files.copy(is, Path.of(filePath), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
