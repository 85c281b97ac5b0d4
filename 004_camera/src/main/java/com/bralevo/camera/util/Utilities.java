package com.bralevo.camera.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class Utilities {

    /**
     * Encodes the image in the given format ("PNG", "JPG") and answers it in Base64; an image that
     * the format cannot hold gives an empty string.
     */
    public static String imgToBase64String(BufferedImage biImage, String sbFormat) throws IOException {
        ByteArrayOutputStream objOutputStream = new ByteArrayOutputStream();
        // An unknown format name also writes nothing. A null image makes ImageIO throw
        // IllegalArgumentException.
        ImageIO.write(biImage, sbFormat, objOutputStream);
        return Base64.getEncoder().encodeToString(objOutputStream.toByteArray());
    }
}
