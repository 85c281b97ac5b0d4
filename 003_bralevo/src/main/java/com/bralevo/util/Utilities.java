package com.bralevo.util;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utilities {

    /**
     * Asks the service class for the SQL of a service: its static getService(servicio, params),
     * as torvitro.Services is written.
     */
    public static String getServices(String className, String servicio, String params) throws SQLException {
        // The method is static, hence the null receiver, and it must take exactly two Strings.
        try {
            return (String) Class.forName(className)
                    .getMethod(Constants.SERVICE_METHOD, String.class, String.class)
                    .invoke(null, servicio, params);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Every reflection failure becomes an SQLException that keeps its cause, so callers
            // handle one type.
            throw new SQLException("No se pudo obtener el servicio " + servicio + " de " + className, e);
        }
    }

    /**
     * Turns the rows into a JSON array of objects keyed by column label.
     */
    public static String buildTrama(ResultSet resultado) throws SQLException {
        ResultSetMetaData metaData = resultado.getMetaData();
        JSONArray trama = new JSONArray();
        while (resultado.next()) {
            JSONObject fila = new JSONObject();
            // JDBC columns count from 1. With no rows the result is "[]".
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Labels follow SQL aliases, and a repeated label keeps only the last column. wrap
                // turns SQL null into JSONObject.NULL, so the key still appears.
                fila.put(metaData.getColumnLabel(i), JSONObject.wrap(resultado.getObject(i)));
            }
            trama.put(fila);
        }
        return trama.toString();
    }
}
