// Stand-in for the Java Communications API's (javax.comm) PortInUseException.
package javax.comm;

/**
 * Lacks javax.comm's currentOwner field, which names the holder.
 */
public class PortInUseException extends Exception {
}
