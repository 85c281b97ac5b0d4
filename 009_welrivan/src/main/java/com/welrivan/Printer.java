/*
 * Sends the text given at construction to the system's default print service as raw bytes, then
 * returns a Spanish success message. Any PrintException is rethrown as a plain Exception with a
 * Spanish prefix, including the one raised when no default printer is found.
 */
package com.welrivan;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

public class Printer {

    private String sbTextToPrint;

    public Printer(String sbTextToPrint) {
        this.sbTextToPrint = sbTextToPrint;
    }

    public String doPrint() throws Exception {

        try {

            DocFlavor docFlavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            // Returns null when no default printer exists, which is answered as a printing error.
            PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
            if (ps == null) {
                throw new PrintException("no hay una impresora predeterminada");
            }
            DocPrintJob job = ps.createPrintJob();
            // Encodes with the platform default charset. A null text fails here with a
            // NullPointerException, which the catch below does not handle.
            byte[] bytes = sbTextToPrint.getBytes();
            Doc doc = new SimpleDoc(bytes, docFlavor, null);
            job.print(doc, null);

            return "Impresión realizada con éxito";

        } catch (PrintException ex) {

            throw new Exception("Ocurrió un error en la impresión, " + ex.getMessage());
        }

    }
}
