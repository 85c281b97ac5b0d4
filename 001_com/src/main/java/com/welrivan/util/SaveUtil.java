/*
 * Keeps fingerprint templates as one-line base64 text files and saves fingerprint images as PNG.
 * saveTemplate and the BufferedImage saveImage write into a data directory that generateDataPath
 * creates. decodeTemplate reads a template back by decoding the file's first line. The JTextField
 * overload takes its path from a field that SelectedTemplate fills with a chosen file.
 */
package com.welrivan.util;

import java.util.Base64;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SaveUtil {
    public void saveTemplate(String NumCedula, byte[] regMin) throws IOException {
        // The file is named after the given number inside data/; FileWriter fails with an
        // IOException if that directory does not exist.
        BufferedWriter writer = new BufferedWriter(new FileWriter("data/"+NumCedula+".data"));
        // No line break is written, so the whole template is the single line that decodeTemplate
        // reads back.
        writer.write(Base64.getEncoder().encodeToString(regMin));
        System.out.println("Se guardo correctamente el template "+NumCedula+".data");
        writer.close();
    }

    /**
     * Uses the field's text as the file path.
     */
    public byte[] decodeTemplate(JTextField jTextFieldSelectTemplate) throws FileNotFoundException, IOException {
        return decodeTemplate(jTextFieldSelectTemplate.getText());
    }

    /**
     * A cancelled or closed chooser leaves the field as it was.
     */
    public void SelectedTemplate(JTextField jTextFieldSelectTemplate) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        jTextFieldSelectTemplate.setText(chooser.getSelectedFile().getAbsolutePath());

    }

    public void saveImage(JLabel jLabelRegisterImage1, String NumCedula) throws IOException {
        // Expects the label's icon to be an ImageIcon; the image is written to the working
        // directory, not data/.
        ImageIcon icon=(ImageIcon)jLabelRegisterImage1.getIcon();
        // Redraws the icon into an RGB image so that ImageIO gets a BufferedImage to write.
        BufferedImage image=new BufferedImage(icon.getIconWidth(),icon.getIconHeight(),BufferedImage.TYPE_INT_RGB);
        Graphics2D g2=image.createGraphics();
        g2.drawImage(icon.getImage(), 0, 0, icon.getImageObserver());
        g2.dispose();
        ImageIO.write(image,"png",new File(NumCedula+".png"));
        System.out.println("Se guardo correctamente la imagen "+NumCedula+".png");
    }

    public void saveImage(BufferedImage objbufferedImage, String sbDni,
                          ImageObserver objImageObserver) throws IOException {
        Image objImage= objbufferedImage.getScaledInstance(380, 438, Image.SCALE_SMOOTH);
        Graphics2D objGraphics2D= objbufferedImage.createGraphics();
        objGraphics2D.drawImage(objImage, 0,0, objImageObserver);
        objGraphics2D.dispose();

        // Writes to data/, so generateDataPath must have created it.
        ImageIO.write(objbufferedImage,"png",new File("data/"+sbDni+".png"));
    }

    /**
     * Creates the data directory in the working directory when it is missing.
     */
    public static void generateDataPath() throws IOException {
        File objFile= new File("data");
        if(!objFile.exists())
            objFile.mkdir();
    }

    public byte[] decodeTemplate(String sbDataPath) throws FileNotFoundException, IOException {
        // A missing path raises FileNotFoundException, which the path overload of verifyIdentity
        // shows as the must-register message.
        FileReader fr = new FileReader(sbDataPath);
        String sbTemplate;
        try (BufferedReader br = new BufferedReader (fr)) {
            // Only the first line is read, matching the single line saveTemplate writes.
            sbTemplate= br.readLine();
        }

        return Base64.getDecoder().decode(sbTemplate);
    }
}
