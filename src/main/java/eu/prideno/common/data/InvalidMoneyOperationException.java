package eu.prideno.common.data;

/**
 * Thrown when text is not an amount of money.
 */
public class InvalidMoneyOperationException extends RuntimeException {
    public InvalidMoneyOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
