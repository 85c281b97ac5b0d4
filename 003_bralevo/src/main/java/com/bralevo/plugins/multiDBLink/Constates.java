/*
 * Holds the JDBC driver class names that MultiDBLink passes to Conexion for each database type.
 */
package com.bralevo.plugins.multiDBLink;

public class Constates {

    public static final String ORACLE_DRIVE      = "oracle.jdbc.OracleDriver";
    public static final String POSTGRESQL_DRIVE  = "org.postgresql.Driver";
    public static final String MYSQL_DRIVE       = "com.mysql.cj.jdbc.Driver";
    
}
