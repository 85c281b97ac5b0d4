/*
 * Checks ReadCode.readCode on three temporary PNG files. It must decode a QR code back to its
 * text, throw NotFoundException for a blank image, and throw IOException for a text file.
 */
package com.bralevo.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ReadCodeTest {

    @Test
    public void readCodeAnswersTheTextOfAQrCode() throws Exception {
        File objFile = File.createTempFile("codigo", ".png");
        // ZXing itself writes the 200 by 200 QR code, so the expected text is exactly what was
        // encoded.
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode("DNI 45678912", BarcodeFormat.QR_CODE, 200, 200),
                "png", objFile.toPath());

        assertEquals("DNI 45678912", ReadCode.readCode(objFile.getPath()));
    }

    @Test(expected = NotFoundException.class)
    public void imageWithoutCodeThrowsNotFound() throws Exception {
        File objFile = File.createTempFile("blanco", ".png");
        // A new TYPE_INT_RGB image is all black and holds no code.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", objFile);

        ReadCode.readCode(objFile.getPath());
    }

    @Test(expected = java.io.IOException.class)
    public void fileThatIsNoImageThrowsIOException() throws Exception {
        File objFile = File.createTempFile("texto", ".png");
        java.nio.file.Files.writeString(objFile.toPath(), "no es una imagen");

        ReadCode.readCode(objFile.getPath());
    }
}
