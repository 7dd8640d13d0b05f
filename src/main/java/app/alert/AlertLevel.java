/*
 * Defines the three levels an alert can take: WARNING, ERROR and HIDDEN.
 */
package app.alert;

public enum AlertLevel {
    WARNING,
    ERROR,
    HIDDEN
}
