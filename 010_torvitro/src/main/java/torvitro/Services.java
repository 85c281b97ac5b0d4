/*
 * Maps a service name to SQL text taken from Consulta, or returns a message string for unknown
 * names.
 */
package torvitro;

public class Services {
     public static String getService(String sbServicio,String rsParams)
    {
        // Names match exactly and case-sensitively; a null name throws NullPointerException.
        switch (sbServicio)
        {
            case "getUsuario":
                return Consulta.getUsuario();
        }
        return "El Servicion no existe";
    }
    
    
}
