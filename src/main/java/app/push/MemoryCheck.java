package app.push;

/**
 * Checks the engine's memory use, ending the process when it stays over the configured limit.
 */
public interface MemoryCheck {

    void check();
}
