package gov.rallaren.henpcg.taglibs.jmxext;

/**
 * Exception that happens within the JmxExt class or its accompanying ones.
 *
 */
public class JmxExtException extends Exception {
    /**
     * Constructor that wraps an exception.
     *
     * <p> This constructor is not public to let the other public methods wrap
     * the exceptions without letting a package end user access this constructor.</p>
     */
    JmxExtException( Throwable cause) {
        // Package-private, so only code in this package can create it. The cause is kept for
        // getCause().
        super( cause);
    }
}
