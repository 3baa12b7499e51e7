package elrelia;

/**
 * Empty entry point; running this class does nothing at all.
 */
public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }
}
