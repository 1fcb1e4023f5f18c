/*
 * Helpers for the local model files: existence and deletion, and a round trip of a folder through
 * a zip. zipFolder writes each regular file as an entry named by its path relative to the folder.
 * unzipFolder recreates those paths under a target folder, so the tree comes back without the
 * folder's own name. Empty folders are lost, because only files become entries. Failures of either
 * method become INTERNAL_SERVER_ERROR.
 */
package com.norvatia.ml.wrapper.util;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	public static boolean isExist(String path) {
		// A null path counts as absent instead of throwing.
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		// Returns false instead of throwing when the file is missing or cannot be deleted; a
		// folder is deleted only if it is empty.
		return new File(path).delete();
	}

	/**
	 * Zips the files under the folder, named relative to it.
	 */
	public static void zipFolder(String folderPath, String zipPath) throws MLException {
		Path folder = Paths.get(folderPath);
		try (Stream<Path> walk = Files.walk(folder); OutputStream out = Files.newOutputStream(Paths.get(zipPath));
				ZipOutputStream zip = new ZipOutputStream(out)) {
			// Files.walk also yields the folder itself and its subfolders; the filter keeps only
			// files.
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			for (Path file : files) {
				// Entry names always use '/': sub\a.bin on Windows becomes sub/a.bin.
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Unable to zip " + folderPath, e);
		}
	}

	/**
	 * Extracts the zip that zipFolder made into the folder.
	 */
	public static void unzipFolder(String zipPath, String folderPath) throws MLException {
		try (InputStream in = Files.newInputStream(Paths.get(zipPath)); ZipInputStream zip = new ZipInputStream(in)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				Path target = Paths.get(folderPath, entry.getName());
				// The zip holds no folder entries, so each file's parent folders are created here.
				Files.createDirectories(target.getParent());
				// Copies only the current entry, because the zip stream ends its data at the end
				// of that entry.
				Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Unable to unzip " + zipPath, e);
		}
	}
}
