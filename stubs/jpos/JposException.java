/* Stand-in for JavaPOS's JposException, part of the Bixolon printer SDK that no registry serves. */
package jpos;

public class JposException extends Exception {
    public JposException(String message) {
        super(message);
    }
}
