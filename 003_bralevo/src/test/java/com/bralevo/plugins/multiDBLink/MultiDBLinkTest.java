/*
 * Tests the MultiDBLink plugin against an in-memory H2 database, loaded once from the usu.sql
 * script, and a configureDB.properties file that names three connections. Each test sends a JSON
 * payload through execute and reads the answer's success and message arrays. The connection local
 * is a working postgres entry. The connection rara has tipo sqlite, which the plugin answers as
 * nonexistent. The connection mala is a postgres entry whose password the database rejects. All
 * tests share the one database.
 */
package com.bralevo.plugins.multiDBLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plugin on an in-memory database reached through the same JDBC path as PostgreSQL, with the
 * usu schema that 010_torvitro ships.
 */
public class MultiDBLinkTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes,
     * so the schema loaded in loadSchema is still there when the plugin opens its own connections.
     * DATABASE_TO_LOWER=TRUE folds unquoted identifiers to lower case, as PostgreSQL does.
     */
    private static final String URL = "jdbc:h2:mem:security;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";

    @BeforeClass
    public static void loadSchema() throws Exception {
        try (Connection objConnection = DriverManager.getConnection(URL, "sa", "");
             PreparedStatement objScript = objConnection.prepareStatement("RUNSCRIPT FROM ?")) {
            // The script path is resolved against the basedir system property. When basedir is
            // unset, File takes the relative path alone, resolved from the working directory.
            objScript.setString(1, new File(System.getProperty("basedir"), "../010_torvitro/usu.sql").getPath());
            objScript.execute();
        }
        // The %s is filled with the tipo, so every entry points at the same URL with the same sa
        // account.
        String sbConnection = "{\"tipo\":\"%s\",\"jdbclink\":\"" + URL + "\",\"usuario\":\"sa\",\"clave\":\"\",\"class\":\"torvitro.Services\"}";
        // The file is written to the working directory. The mala entry differs from local only in
        // its clave, "otra", which H2 refuses at login.
        Files.writeString(Paths.get("configureDB.properties"),
                "local=" + String.format(sbConnection, "postgres") + "\nrara=" + String.format(sbConnection, "sqlite")
                + "\nmala=" + String.format(sbConnection, "postgres").replace("\"clave\":\"\"", "\"clave\":\"otra\"") + "\n");
    }

    private static JSONObject execute(String sbPayload) {
        // The plugin answers a JSON text, which is parsed here so tests can read its arrays. The
        // first argument is not used by these tests and is passed as null.
        return new JSONObject(new MultiDBLink().execute(null, sbPayload));
    }

    private static final String GET_USUARIO = "{\"action\":\"local\",\"servicio\":\"getUsuario\",\"params\":\"\"}";

    @Test
    public void serviceSqlRunsOnTheNamedConnection() {
        JSONObject jsObjAnswer = execute(GET_USUARIO);

        assertEquals(true, jsObjAnswer.getJSONArray("success").get(0));
        // The first message element is itself a JSON text of rows and is parsed a second time. The
        // third row's correo holds JSONObject.NULL, so a SQL NULL arrives as a present key with a
        // null value, not as a missing key.
        JSONArray jsRows = new JSONArray(jsObjAnswer.getJSONArray("message").getString(0));
        assertEquals(3, jsRows.length());
        assertEquals("Ana Torres", jsRows.getJSONObject(0).getString("nombre"));
        assertEquals(JSONObject.NULL, jsRows.getJSONObject(2).get("correo"));
    }

    @Test
    public void errorsAnswerTheirMessages() throws Exception {
        assertEquals("No se ha suministrado argumento de accion",
                execute("{\"servicio\":\"getUsuario\"}").getJSONArray("message").get(0));
        assertEquals("No se ha suministrado argumento de servicio",
                execute("{\"action\":\"local\"}").getJSONArray("message").get(0));
        assertEquals("La conexion que intenta llamar no existe",
                execute("{\"action\":\"rara\",\"servicio\":\"getUsuario\"}").getJSONArray("message").get(0));
        // contains rather than equals, because the message carries more text after the fixed
        // phrase.
        String sbFailedQuery = execute("{\"action\":\"local\",\"servicio\":\"getNada\"}").getJSONArray("message").getString(0);
        assertTrue(sbFailedQuery, sbFailedQuery.contains("El Servicion no existe"));
        String sbRefused = execute("{\"action\":\"mala\",\"servicio\":\"getUsuario\"}").getJSONArray("message").getString(0);
        assertTrue(sbRefused, sbRefused.contains("Wrong user name or password"));

        // After all five calls, including the refused login, only the session of this query may
        // remain. A count of 1 shows the plugin closed every connection it opened, on the error
        // paths too.
        try (Connection objConnection = DriverManager.getConnection(URL, "sa", "");
             ResultSet objSessions = objConnection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            objSessions.next();
            assertEquals("solo la sesion de esta consulta", 1, objSessions.getInt(1));
        }
    }

    @Test
    public void concurrentRequestsEachUseTheirOwnConnection() throws Exception {
        // 40 requests on 8 threads, so up to 8 run at the same time against the one database, and
        // each must still succeed.
        ExecutorService objPool = Executors.newFixedThreadPool(8);
        List<Future<JSONObject>> lstAnswers = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            lstAnswers.add(objPool.submit(() -> execute(GET_USUARIO)));
        }
        for (Future<JSONObject> objAnswer : lstAnswers) {
            // The whole answer is the assertion message, so a failure shows what the plugin
            // returned.
            assertEquals(objAnswer.get().toString(), true, objAnswer.get().getJSONArray("success").get(0));
        }
        objPool.shutdown();
    }
}
