/*
 * Writes one object to a file with Kryo and reads it back as a given class. Each call builds a new
 * Kryo with registration turned off, so classes need no registration and no Kryo instance is
 * shared. Both I/O and Kryo failures become INTERNAL_SERVER_ERROR naming the path.
 */
package com.norvatia.ml.wrapper.util;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes and reads an object with Kryo; the classes need a no-argument constructor.
 */
public class KryoWrapper {

	private static Kryo newKryo() {
		Kryo kryo = new Kryo();
		kryo.setRegistrationRequired(false);
		return kryo;
	}

	public static void objectToFile(String path, Object object) throws MLException {
		// The absolute form gives a parent folder even for a bare file name. If mkdirs fails, the
		// error appears when the stream opens.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		try (Output output = new Output(new FileOutputStream(path))) {
			newKryo().writeObject(output, object);
		} catch (IOException | KryoException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Unable to write " + path, e);
		}
	}

	public static Object fileToObject(String path, Class<?> type) throws MLException {
		try (Input input = new Input(new FileInputStream(path))) {
			// writeObject stores no class name, so type must be the class that was written.
			return newKryo().readObject(input, type);
		} catch (IOException | KryoException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Unable to read " + path, e);
		}
	}
}
