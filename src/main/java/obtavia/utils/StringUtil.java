package obtavia.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern NUMBER = Pattern.compile("\\d(?:[\\d.,\\s\u00a0\u202f]*\\d)?");

    /**
     * Splits a store price such as "$0.99", "NT$1,090.00" or "35,00 €" into {number, symbol}.
     * The number has no grouping and a dot for decimals, so Double.parseDouble reads it. The last
     * separator is the decimal one unless exactly three digits follow it and only one kind of
     * separator is used ("1,090" and "15.000" are whole numbers). Without a digit the number is "".
     */
    public static String[] formatPrice(String price) {
        Matcher m = NUMBER.matcher(price);
        if (!m.find()) {
            return new String[]{"", price.trim()};
        }
        String num = m.group().replaceAll("[\\s\u00a0\u202f]", "");
        int dec = Math.max(num.lastIndexOf('.'), num.lastIndexOf(','));
        boolean both = num.indexOf('.') >= 0 && num.indexOf(',') >= 0;
        String fraction = "";
        if (dec >= 0 && (both || num.length() - dec - 1 != 3)) {
            fraction = "." + num.substring(dec + 1);
            num = num.substring(0, dec);
        }
        num = num.replaceAll("[.,]", "") + fraction;
        String symbol = (price.substring(0, m.start()) + price.substring(m.end())).trim();
        return new String[]{num, symbol};
    }
}
