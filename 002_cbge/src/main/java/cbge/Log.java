/*
 * Fatal error reporting: prints a stack trace, then ends the process with status 1.
 */
package cbge;

public class Log {
    
    public static void error(Exception e) {
        e.printStackTrace();
        System.exit(1);
    }
    
    public static void error(String error) {
        new Exception(error).printStackTrace();
        System.exit(1);
    }
    
}
