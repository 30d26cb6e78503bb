import java.util.Hashtable;

/**
 * Stand-in for the billing SDK that sells the game's paid items by SMS. The SDK can't be had
 * here, so this plain replacement answers every request unpaid: nothing in the program can pass
 * a purchase.
 */
public final class PaymentHelper {
    /** The answer to every request. Only test code sets it, to check what a paid item does. */
    static boolean paid = false;
    /** The values stored after paid answers, by purchase code. */
    static final Hashtable stored = new Hashtable();

    private PaymentHelper() {
    }

    /**
     * Asks for the paid item with the given prompt, purchase code and price and answers whether
     * it was paid.
     */
    public static boolean requestPurchase(iApp app, GameCanvas canvas, String prompt, String appCode,
            String code, String count, int price) {
        return paid;
    }

    /** Records the value of a paid purchase under its code. */
    public static void storeValue(String code, int value) {
        stored.put(code, new Integer(value));
    }
}
