/*
 * Declares an empty entry point that does nothing when run.
 */
package pritatia;

public class Main {

    public static void main(String[] args) {
    }
}
