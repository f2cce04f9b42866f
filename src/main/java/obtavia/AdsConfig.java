package obtavia;

/**
 * Ad, attribution and platform settings.
 */
public class AdsConfig {
    // AppLovin MAX ad unit ids
    public static String rewardId = "reward_unit_id";
    public static String bannerId = "banner_unit_id";
    public static String interId = "inter_unit_id";

    // Adjust app token and event tokens: ad tap, ad complete
    public static String AdjustToken = "adjusttoken0";
    public static String Adjust3 = "adtap0";
    public static String Adjust4 = "adend0";

    // When true, getSaveData answers nothing until real-name verification is done
    public static boolean isRealName = false;
    public static String PLAT = "taptap";
}
