/*
 * Starts MicroServer's main on a daemon thread, on a free port written to server.properties, and
 * waits until that port accepts connections. Each test then sends raw HTTP/1.0 POSTs. The post
 * helper reads the answer until the server closes the socket, checks Content-Length against the
 * body's UTF-8 byte count, and returns the status and body joined by a space. The tests share the
 * running server and the configuracionWeb.json file in the working directory. The print test's
 * expected result depends on whether the machine has a default print service.
 */
package com.bralevo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.print.PrintServiceLookup;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MicroServer as its start runs it, spoken to over a socket on localhost.
 */
public class MicroServerTest {

    private static int nuPort;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the operating system choose a free port. The socket is closed at
        // once so that the server can bind that port itself.
        try (ServerSocket objFree = new ServerSocket(0)) {
            nuPort = objFree.getLocalPort();
        }
        // server.properties is written before main starts, and serverPort carries the port found
        // above.
        Files.writeString(Paths.get("server.properties"), "serverPort=" + nuPort + "\n");
        Thread objServer = new Thread(() -> {
            try {
                MicroServer.main(new String[0]);
            } catch (Exception objException) {
                objException.printStackTrace();
            }
        });
        // A daemon thread lets the JVM exit once the tests end, even while the server is still
        // listening.
        objServer.setDaemon(true);
        objServer.start();
        // Up to 100 probes, 100 ms apart, for about 10 s in all, returning at the first connection
        // that succeeds. If none succeeds, the loop ends quietly and the tests fail when they
        // connect.
        for (int i = 0; i < 100; i++) {
            try (Socket objProbe = new Socket("localhost", nuPort)) {
                return;
            } catch (java.io.IOException objException) {
                Thread.sleep(100);
            }
        }
    }

    /** Answers "status body", the body read whole and checked against its Content-Length. */
    private static String post(String sbPath, String sbBody) throws Exception {
        try (Socket objSocket = new Socket("localhost", nuPort)) {
            byte[] byteBody = sbBody.getBytes(StandardCharsets.UTF_8);
            OutputStream objOut = objSocket.getOutputStream();
            objOut.write(("POST " + sbPath + " HTTP/1.0\r\nContent-Length: " + byteBody.length + "\r\n\r\n"
                    + sbBody).getBytes(StandardCharsets.UTF_8));
            objOut.flush();
            InputStream objIn = objSocket.getInputStream();
            ByteArrayOutputStream objAnswer = new ByteArrayOutputStream();
            // transferTo reads until end of stream, so an answer arrives only once the server
            // closes the connection.
            objIn.transferTo(objAnswer);
            String sbAnswer = objAnswer.toString(StandardCharsets.UTF_8);
            int nuSplit = sbAnswer.indexOf("\r\n\r\n");
            String sbHead = sbAnswer.substring(0, nuSplit);
            String sbPayload = sbAnswer.substring(nuSplit + 4);
            // (?s) lets the dots span the CRLFs of the header. If no Content-Length header is
            // present, replaceAll returns the head unchanged and parseInt throws.
            String sbLength = sbHead.replaceAll("(?s).*Content-Length: (\\d+).*", "$1");
            // Bytes, not characters, are compared. For "Señor Núñez", the ñ and ú take two bytes
            // each in UTF-8, so the two counts differ.
            assertEquals(sbPayload.getBytes(StandardCharsets.UTF_8).length, Integer.parseInt(sbLength));
            // In "HTTP/1.0 200 OK", the second space-separated word is the status code.
            return sbHead.split(" ")[1] + " " + sbPayload;
        }
    }

    @Test
    public void otherAnswersItsFixedJson() throws Exception {
        assertEquals("200 {\"success\":true,\"message\":\"I don't nothing\"}", post("/bralevo/other", "{}"));
    }

    @Test
    public void unknownPathAnswersPluginNotFound() throws Exception {
        assertEquals("500 Plugin not found", post("/bralevo/nada", "{}"));
    }

    @Test
    public void saveConfigThenLoadConfigGivesBackWhatWasSaved() throws Exception {
        // Deleting the file first makes loadconfig start from no saved configuration, and it then
        // answers an empty object.
        new File("configuracionWeb.json").delete();
        assertEquals("200 {\"success\":true,\"message\":{}}", post("/bralevo/loadconfig", ""));

        assertEquals("200 {\"success\":[true],\"message\":[\"Archivo guardado con exito\"]}",
                post("/bralevo/saveconfig", "{\"licencia\":\"ABC-123\",\"sede\":\"Lima\"}"));
        // substring(4) drops the three-digit status and its space.
        JSONObject jsObjLoaded = new JSONObject(post("/bralevo/loadconfig", "").substring(4));
        assertEquals("ABC-123", jsObjLoaded.getJSONObject("message").getString("licencia"));
        assertEquals("Lima", jsObjLoaded.getJSONObject("message").getString("sede"));
    }

    @Test
    public void saveConfigRefusesPayloadWithoutLicenciaOrNotJson() throws Exception {
        assertEquals("200 {\"success\":[false],\"message\":[\"No se ha suministrado la licencia\"]}",
                post("/bralevo/saveconfig", "{\"sede\":\"Lima\"}"));
        // A body that is not JSON puts the parser's error text into the message. The check is
        // startsWith because that text continues past the fixed part.
        assertTrue(post("/bralevo/saveconfig", "licencia").startsWith(
                "200 {\"success\":[false],\"message\":[\"Error realizando la impresion A JSONObject text must begin"));
    }

    @Test
    public void printAnswersInWholeJson() throws Exception {
        JSONObject jsObjAnswer = new JSONObject(post("/bralevo/print", "{\"text\":\"Señor Núñez\",\"lineJump\":true}").substring(4));
        // The expected answer follows the machine: with a default printer the print must succeed,
        // and without one only success=false is required.
        if (PrintServiceLookup.lookupDefaultPrintService() != null) {
            assertEquals("Impresión realizada con éxito", jsObjAnswer.getJSONArray("message").getString(0));
            assertTrue(jsObjAnswer.getJSONArray("success").getBoolean(0));
        } else {
            assertEquals(false, jsObjAnswer.getJSONArray("success").getBoolean(0));
        }
        assertEquals("200 {\"success\":[false],\"message\":[\"No se ha suministrado texto a imprimir\"]}",
                post("/bralevo/print", "{\"lineJump\":true}"));
        assertEquals("200 {\"success\":[false],\"message\":[\"No se ha suministrado validador de salto de linea\"]}",
                post("/bralevo/print", "{\"text\":\"hola\"}"));
    }
}
