package obtavia.billing;

/**
 * The game's product ids (1 to 15, the keys of GPPayManager's centMap). BillingIDConfig.convert
 * turns them into store ids. All are in-app products that the game consumes itself through
 * BDConsumePurchase, so none is consumed automatically and there are no subscriptions.
 */
public class BillingConstant {
    public static final String[] knownInappSkus = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
    public static final String[] knownSubsSkus = {};
    public static final String[] consumeSKUs = {};
}
