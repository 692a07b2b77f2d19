package unnamed;

/**
 * Thrown when the benchmark's work fails.
 */
public final class BenchmarkException extends Exception {

    public BenchmarkException(String message) {
        super(message);
    }
}
