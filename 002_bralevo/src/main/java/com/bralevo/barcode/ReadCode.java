package com.bralevo.barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Decodes one barcode or 2D code from an image file and returns its text content.
 */
public class ReadCode
{

    /**
     * @param file the value of file
     * @return the String that representes the Binary in Code.
     * @throws FileNotFoundException throw exception if don't find the file
     * @throws IOException throw exception if the file don´t is an image
     * @throws NotFoundException throw exception if don't find the code
     */
    public static String readCode(String file) throws FileNotFoundException, IOException, NotFoundException
    {

        System.out.println("Iniciando lectura del codigo");
        
        //Creating a HashMap
        Map hintMap = new HashMap<>();
       
        //Reading the input image
        BufferedImage image = ImageIO.read(new File(file));
        if (image == null)
        {
            throw new IOException("El archivo no es una imagen: " + file);
        }

        //Converting the Buffered Image to LuminanceSource
        LuminanceSource source = new BufferedImageLuminanceSource(image);

        //Converting the Luminance source into Binary Map
        BinaryBitmap CodeMap = new BinaryBitmap(new HybridBinarizer(source));

        //Decoding with a MultiFormatReader
        Result CodeResult = new MultiFormatReader().decode(CodeMap, hintMap);

        //Prints the given bytes
        System.out.println(Arrays.toString(CodeResult.getRawBytes()));

        //Gets the String representing the image
        return CodeResult.getText();
        
    }
    
}
