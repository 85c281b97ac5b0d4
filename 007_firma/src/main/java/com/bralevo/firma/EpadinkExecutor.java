/*
 * Runs an external signature-capture executable and returns the image it writes as Base64 text.
 * The constructor does all the work. It finds firma.exe beside the class directory, or copies it
 * out of the enclosing jar into a temp file. It then runs the program with the argument "firma",
 * waits for it to exit, and reads firma.jpg from a tmp folder under the system temp directory.
 * Callers then use the two getters.
 */
package com.bralevo.firma;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EpadinkExecutor {
	
	/**
	 * Set to true only when the capture process exits without leaving the image file.
	 */
	private boolean blUnexpectedClose = false;
	
	/**
	 * Base64 text of the captured image; it stays null when no image was found.
	 */
	private String encodedfile = null;
	
	public EpadinkExecutor() throws IOException, URISyntaxException,
			FileNotFoundException {

		URI objUri = EpadinkExecutor.class.getProtectionDomain()
				.getCodeSource().getLocation().toURI();
	
		File objLocalizacionBase = new File(objUri);
		URI objFinalUri;
		// A directory location means the classes are unpacked; otherwise the code source is read
		// as a jar that must contain a firma.exe entry.
		if (objLocalizacionBase.isDirectory()) {
			objFinalUri = URI.create(objUri.toString() + "firma.exe");

		} else {
			ZipFile objZipFile = new ZipFile(objLocalizacionBase);
			try {
				File objTempFile = File.createTempFile("firma", ".exe");
				// The extracted copy is removed when the JVM exits.
				objTempFile.deleteOnExit();
				ZipEntry objEntry = objZipFile.getEntry("firma.exe");
				if (objEntry == null) {
					throw new FileNotFoundException(
							"No se encontro el archivo firma.exe");
				}
				InputStream objInputStream = objZipFile.getInputStream(objEntry);
				OutputStream objOutputStream = null;
				try {
					objOutputStream = new FileOutputStream(objTempFile);
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					while ((bytesRead = objInputStream.read(buffer)) != -1) {
						objOutputStream.write(buffer, 0, bytesRead);
					}
				} finally {
					objInputStream.close();
					if (objOutputStream != null) {
						objOutputStream.close();
					}
				}
				objFinalUri = objTempFile.toURI();
			} finally {
				objZipFile.close();
			}

		}
		File objTempFirma = File.createTempFile("_bralevo", null);
		// Takes the system temp directory as the path prefix before "_bralevo" in the generated
		// temp file name.
		String sbRutaTemp = objTempFirma.getAbsolutePath().substring(0,
				objTempFirma.getAbsolutePath().indexOf("_bralevo"));
		objTempFirma.delete();
		// The capture program is expected to write firma.jpg into this folder.
		File objCarpetaTemp = new File(sbRutaTemp + "/tmp");
		if (!objCarpetaTemp.exists()) {
			objCarpetaTemp.mkdir();
		}
		String sbRutaFirma = objCarpetaTemp.getAbsolutePath()
				+ "/firma.jpg";
		// An argument list keeps a path with spaces in one piece.
		Process objProceso = Runtime.getRuntime().exec(
				new String[] { objFinalUri.getPath(), "firma" });
		// Busy-wait until the signature capture process exits
		while (objProceso.isAlive()) {
		}

		objProceso.destroy();

		File objArchivoFirma = new File(sbRutaFirma);
		if (objArchivoFirma.exists()) {
			try (FileInputStream fileInputStreamReader = new FileInputStream(objArchivoFirma)) {
				byte[] bytes = new byte[(int) objArchivoFirma.length()];
			    fileInputStreamReader.read(bytes);
			    encodedfile = new String(Base64.getEncoder().encode(bytes));
			    blUnexpectedClose = false;
			}

			// Deleting the image means a later instance cannot read an old signature.
			objArchivoFirma.delete();

		} else {
			blUnexpectedClose = true;
		}

	}
	
	/**
	 * True means the user closed the capture program without producing a signature.
	 */
	public boolean hasUnexpectedClose() {
		return blUnexpectedClose;
	}
	
	public String getEncodedSign() {
		return encodedfile;
	}

}
