/*
 * Wraps one JDBC connection, opened in the constructor after the driver class is loaded by name,
 * and offers update, query, commit and close on it. MultiDBLink builds one per request, runs
 * consultar, reads the result and then calls close.
 */
package com.bralevo.plugins.multiDBLink;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Conexion {

    // Each request's Conexion holds its own connection.
    private Connection con = null;

    public Conexion(String sbDrive,String sbConectionUrl, String sbUserName, String sbPassword) throws SQLException {
        System.out.println("Iniciando Conexion");
        try {
            // Loading the driver class registers it with DriverManager before the URL is resolved;
            // an unknown class name lands in the catch as ClassNotFoundException.
            Class.forName(sbDrive);
            con = DriverManager.getConnection(sbConectionUrl, sbUserName, sbPassword);
            if (con != null) {
                System.out.println("Conexion Exitosa");
            } else {
                System.out.println("Conexion Fallida");
            }
        } catch (ClassNotFoundException | SQLException e) {
            System.out.println("Error");
            Logger.getLogger(Conexion.class.getName()).log(Level.SEVERE, null, e);
            // Both failure kinds leave as SQLException with the original as cause, so callers
            // handle a single type.
            throw new SQLException(e.getMessage(), e);
        }
    }
    
    public Connection getConnection() {
        return con;
    }

    public boolean ejecutar(String sql) {
        // The statement is closed by try-with-resources; a failed update is logged and reported as
        // false instead of thrown.
        try (Statement sentencia = getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY)) {
            sentencia.executeUpdate(sql);
            return true;
        } catch (SQLException e) {
            Logger.getLogger(Conexion.class.getName()).log(Level.SEVERE, null, e);
            return false;
        }
    }

    public ResultSet consultar(String sql) throws SQLException {
        ResultSet resultado = null;
        try {
            System.out.println("Realizando Consulta...");
            // This statement stays open because the returned ResultSet depends on it, and closing
            // the connection closes both. The caller must read the forward-only rows once, in
            // order, before calling close().
            Statement sentencia = getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            resultado = sentencia.executeQuery(sql);
            System.out.println("Consulta Exitosa");
            return resultado;
        } catch (SQLException e) {
            System.out.println("Conexion Fallo");
            throw e;
        }
    }

    public void close() throws SQLException {
            System.out.println("Cerrando Conexion...");
            getConnection().close();
    }

    public void comit() throws SQLException {
        // With auto-commit on, each statement already commits, so commit is issued only when
        // auto-commit is off.
        if (!getConnection().getAutoCommit()) {
            System.out.println("Realizando Commit");
            getConnection().commit();
        }
    }


}
