package org.tormera.coherence.cache.exception;

/**
 * An exception thrown when a required resource has been missing from the environment.
 */
public class MissingResourceException
        extends RuntimeException
{

    // ----- constants ------------------------------------------------------

   // @serial serialization version
    private static final long serialVersionUID = 6029003533573778593L;

    // ----- constructors ---------------------------------------------------

    /**
     * Constructs a MissingResourceException with the specified detail message.
     *
     * @param message The detail message.  The detail message is saved for
     * later retrieval by the {@link Throwable#getMessage()} method.
     */
    public MissingResourceException(String message)
        {
        super(message);
        }

}
