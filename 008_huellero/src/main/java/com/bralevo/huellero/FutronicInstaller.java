/*
 * Finds the installation archive named instalacion.zip and unpacks it into a futronic folder next
 * to it. When the classes run from a directory, the archive is taken from that directory. When
 * they run from a jar, the archive is first copied out of the jar into a temporary file. moveFiles
 * must run before extractInstallation, because extraction reads the archive URI that moveFiles
 * sets. getInstallationPath returns null until extraction has finished.
 */
package com.bralevo.huellero;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FutronicInstaller {
    private URI objFinalUri;
    private String sbInstallationUri;

    /**
     * Con este método se obtiene la localización del paquete de instalación.
     */
    public void moveFiles() throws IOException, URISyntaxException {
        URI objUri = FutronicInstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        File objLocalizacionBase = new File(objUri);

        if (objLocalizacionBase.isDirectory()) {
            // Relies on the directory URI ending in a slash, so the name lands inside it:
            // file:/app/classes/ becomes file:/app/classes/instalacion.zip.
            objFinalUri = URI.create(objUri.toString()+"instalacion.zip");
        } else {
            ZipFile objZipFile = new ZipFile(objLocalizacionBase);

            try {
                // The prefix keeps "instalacion" in the temporary name, which extractInstallation
                // cuts the path at; /tmp/instalacion123.zip yields the folder /tmp/futronic.
                File objTempFile = File.createTempFile("instalacion", ".zip");
                objTempFile.deleteOnExit();

                ZipEntry objEntry = objZipFile.getEntry("instalacion.zip");
                if (objEntry == null) {
                    throw new FileNotFoundException("No se encontro el archivo instalacion.zip");
                }

                InputStream objInputStream = objZipFile.getInputStream(objEntry);
                OutputStream objOutputStream = null;
                try {
                    objOutputStream = new FileOutputStream(objTempFile);
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    while ((bytesRead = objInputStream.read(buffer)) != -1) {
                        objOutputStream .write(buffer, 0 , bytesRead);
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
    }

    /**
     * Con este método se hace la extracción de los datos.
     */
    public void extractInstallation() throws IOException, URISyntaxException {
        String sbInstallZipPath = objFinalUri.getPath();
        // Keeps everything before the first "instalacion", which is the parent directory with its
        // trailing slash; /app/classes/instalacion.zip gives /app/classes/.
        String sbInstallPath = objFinalUri.getPath().substring(0, objFinalUri.getPath().indexOf("instalacion"));
        File objInstallPath = new File(sbInstallPath+"futronic");

        if (!objInstallPath.exists()) {
            objInstallPath.mkdir();
        }

        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(new FileInputStream(sbInstallZipPath));
        ZipEntry zipEntry = zis.getNextEntry();

        while (zipEntry != null) {
            String fileName = zipEntry.getName();

            // mkdir creates only one level, so a nested folder depends on its parent's entry
            // appearing earlier in the archive.
            if (fileName.endsWith("/")) {
                File newPath = new File(objInstallPath.getPath()+"/"+fileName);

                if (!newPath.exists()) {
                    newPath.mkdir();
                }
            } else {
                File newFile = new File(objInstallPath.getPath()+"/"+fileName);
                FileOutputStream fos = new FileOutputStream(newFile);
                int len;
                // The stream reports the end after the current entry's data, so each file receives
                // only its own bytes.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0 , len);
                }
                fos.close();
            }

            zipEntry = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();

        File objZip = new File(sbInstallZipPath);
        // The temporary copy is removed once extracted; the instalacion.zip next to the classes
        // stays for the next run.
        if (!objZip.getName().equals("instalacion.zip")) {
            objZip.delete();
        }
        // Stored without a trailing slash, so callers append "/" plus a file name.
        sbInstallationUri = objInstallPath.getPath();
    }

    /**
     * Método para saber la ruta en donde se ubica el ejecutable para la verificación.
     * @return La ruta de instalación.
     */
    public String getInstallationPath() {
        return sbInstallationUri;
    }
}
