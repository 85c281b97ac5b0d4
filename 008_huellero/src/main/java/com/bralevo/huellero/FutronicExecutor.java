package com.bralevo.huellero;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Con esta clase se hace uso de los ejecutables proporcionados por Futronic.
 */

public class FutronicExecutor {
    private String sbInstallationUri;
    private boolean blUnexpectedClose;
    private List<String> lstDatos;

    /**
     * Constructor en que se inician las clases necesarias para hacer uso de los ejecutables.
     */
    public FutronicExecutor() throws IOException, URISyntaxException {
        FutronicInstaller objFutronicInstaller = new FutronicInstaller();

        objFutronicInstaller.moveFiles();
        objFutronicInstaller.extractInstallation();
        sbInstallationUri = objFutronicInstaller.getInstallationPath();
    }

    /**
     * Método para registrar una huella.
     * @param sbId El id que se le asignará a la huella que se registrará.
     */
    public void doRegister(String sbId) throws IOException {
        // The capture tool gets an output path prefix, the id and the literal "E"; it is expected
        // to write huella_<id>.data and huella_<id>.jpg under the installation folder.
        Process process = Runtime.getRuntime().exec(new String[] {sbInstallationUri+"/huella.exe", sbInstallationUri+"/huella_"+sbId, sbId, "E"});

        // Busy-waits until the tool exits, so the output files are complete before they are read.
        while (process.isAlive()) {
        }

        process.destroy();

        File objFileData = new File(sbInstallationUri+"/huella_"+sbId+".data");
        File objFileImage = new File(sbInstallationUri+"/huella_"+sbId+".jpg");
        String sbEncodedData = null;
        String sbEncodedImage = null;

        // Only the .data file is checked; the .jpg is assumed to exist whenever it does.
        if (objFileData.exists()) {
            FileInputStream fileInputStreamReader = new FileInputStream(objFileData);
            byte[] bytes = new byte[(int)objFileData.length()];
            fileInputStreamReader.read(bytes);
            sbEncodedData = Base64.getEncoder().encodeToString(bytes);

            FileInputStream fileInputStreamReader2 = new FileInputStream(objFileImage);
            byte[] bytes2 = new byte[(int)objFileImage.length()];
            fileInputStreamReader2.read(bytes2);
            sbEncodedImage = Base64.getEncoder().encodeToString(bytes2);

            fileInputStreamReader.close();
            fileInputStreamReader2.close();
            // Both files are deleted after encoding, so a later call with the same id never reads
            // stale output.
            objFileData.delete();
            objFileImage.delete();

            // The list always holds two entries, data first and image second, which is the order
            // getEncodedData callers receive.
            lstDatos = new ArrayList<>();
            lstDatos.add(sbEncodedData);
            lstDatos.add(sbEncodedImage);

            blUnexpectedClose = false;
        } else {
            // With no data file the previous result is discarded and the flag is set, so callers
            // should check hasUnexpectedClose before using getEncodedData.
            lstDatos = null;
            blUnexpectedClose = true;
        }
    }

    /**
     * Con este método se hace la verificación.
     * @param sbId El id que se desea verificar
     * @param sbBase64Data La codificación en base64 de los datos obtenidos con la función doRegister.
     */
    public void doVerify(String sbId, String sbBase64Data) throws FileNotFoundException, IOException, InterruptedException, Exception {
        byte[] bytes = Base64.getDecoder().decode(sbBase64Data);
        // The decoded template is written to one fixed file name, so concurrent verifications
        // through the same folder would overwrite each other.
        FileOutputStream out = new FileOutputStream(sbInstallationUri+"/huella_verificar.data");
        out.write(bytes);
        out.close();

        Process process = Runtime.getRuntime().exec(new String[] {sbInstallationUri+"/verificar.exe", sbInstallationUri+"/huella_verificar.data", sbId});

        while (process.isAlive()) {
        }

        // The exit code is read before the temporary file is removed; codes 10, 100 and 120 become
        // exceptions and any other code counts as success.
        int nuRespuesta = process.exitValue();

        process.destroy();

        File objFileHuellaVerificacion = new File(sbInstallationUri+"/huella_verificar.data");
        objFileHuellaVerificacion.delete();

        switch (nuRespuesta) {
            case 10:
                throw new Exception("La lectura de la huella ha fallado");
            case 100:
                throw new Exception("Error de Configuracion");
            case 120:
                throw new Exception("Identidad erronea");
            default:
                break;
        }
    }

    /**
     * Con este método se sabe si el registro terminó sin generar datos.
     * @return True si hubo error, False en caso contrario.
     */
    public boolean hasUnexpectedClose() {
        return blUnexpectedClose;
    }

    /**
     * Con este método se obtienen los datos de la lectura.
     * @return La codificación en Base64 de la huella leída y de la imagen
     * en donde se puede visualizar la huella.
     */
    public List<String> getEncodedData() {
        return lstDatos;
    }
}
