/*
 * Checked exception that carries only a message string, handed to Exception.
 */
package app.admin;

public final class AdminException extends Exception {
    public AdminException(String str) {
        super(str);
    }
}
