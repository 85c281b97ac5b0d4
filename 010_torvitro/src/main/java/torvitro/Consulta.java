/*
 * Holds fixed SQL text; getUsuario returns a query reading every row of usu.
 */
package torvitro;

public class Consulta {
 protected static String  getUsuario(){
     return "SELECT * FROM usu;";
 }
}
