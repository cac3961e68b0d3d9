package app.system;

/**
 * Marks a component that hands the push connection's state over to the system.
 */
public interface SystemStateCallback {
}
