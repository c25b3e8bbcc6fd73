package drataren.workmates.shared.utilities;

/**
 * A failed call whose error the user has already been shown (HttpResult.hasShowError), so callers
 * need not report it again.
 */
public class EmptyNetWorkException extends Exception {
    public EmptyNetWorkException(String message) {
        super(message);
    }
}
