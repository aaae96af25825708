// Stand-in for the Java Communications API's (javax.comm) UnsupportedCommOperationException.
package javax.comm;

/**
 * Only a no-argument constructor; javax.comm's also takes a message.
 */
public class UnsupportedCommOperationException extends Exception {
}
