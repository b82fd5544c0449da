package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

/**
 * Display texts: resource strings with arguments, styled number texts, card and ID numbers.
 */
public class ResourceStrings {

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * The string resource with its format arguments filled in.
     */
    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * {@code text} followed by {@code suffix}, the suffix drawn at {@code relativeSize} times the
     * text size.
     */
    public static CharSequence buildScaledText(String text, float relativeSize, String suffix) {
        SpannableString span = new SpannableString(text + suffix);
        span.setSpan(new RelativeSizeSpan(relativeSize), text.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * {@code text} followed by {@code suffix}, the suffix drawn at {@code relativeSize} times the
     * text size and in {@code suffixColor}: a number with a smaller unit.
     */
    public static SpannableString withSuffix(String text, float relativeSize, int suffixColor, String suffix) {
        SpannableString span = new SpannableString(text + suffix);
        span.setSpan(new RelativeSizeSpan(relativeSize), text.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(suffixColor), text.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * {@code head} in {@code headColor} followed by {@code tail} in the view's own colour.
     */
    public static CharSequence concatColored(String head, int headColor, String tail) {
        SpannableString span = new SpannableString(head + tail);
        span.setSpan(new ForegroundColorSpan(headColor), 0, head.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Colours a "问:" style prefix (up to and including the first ':') in {@code prefixColor} and
     * the rest in {@code textColor}.
     */
    public static CharSequence colorPrefix(String text, int textColor, int prefixColor) {
        int end = text.indexOf(':') + 1;
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(prefixColor), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(textColor), end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * "new old": the part after the first space is struck through, as in a waived tax "0.00 30.00".
     */
    public static CharSequence toStyled(String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new StrikethroughSpan(), text.indexOf(' ') + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * A dollar amount with two decimals and its unit, e.g. "12.50美元".
     */
    public static String formatTax(double amount) {
        return NumberFormatUtils.format(amount) + "美元";
    }

    /**
     * The number in a text such as "-$300.00" or "3手": digits and the decimal point only, so
     * "-$300.00" gives "300.00".
     */
    public static String normalize(String text) {
        return text.replaceAll("[^0-9.]", "");
    }

    /**
     * Removes any {@code separator} already in the text, then puts one after every
     * {@code groupSize} characters: ("6222 0212", 4, " ") gives "6222 0212", "62220" gives "6222 0".
     */
    public static String group(String text, int groupSize, String separator) {
        String plain = text.replace(separator, "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < plain.length(); i += groupSize) {
            if (i > 0) {
                grouped.append(separator);
            }
            grouped.append(plain, i, Math.min(i + groupSize, plain.length()));
        }
        return grouped.toString();
    }

    /**
     * An ID number grouped as region, birth date and sequence: "110101 19900307 123X".
     */
    public static String formatIdCard(String idCard) {
        StringBuilder grouped = new StringBuilder(idCard);
        if (grouped.length() > 14) {
            grouped.insert(14, ' ');
        }
        if (grouped.length() > 6) {
            grouped.insert(6, ' ');
        }
        return grouped.toString();
    }

    /**
     * Whether the text is an 18-character Chinese ID number whose last character matches the
     * check code of the first 17 digits.
     */
    public static boolean isValidIdCard(String idCard) {
        if (!idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * A card number with all but its last four digits hidden: "**** **** **** 0123".
     */
    public static String formatBankCardNumber(String cardNumber) {
        return "**** **** **** " + getCardTail(cardNumber);
    }

    /**
     * The last four characters of a card number.
     */
    public static String getCardTail(String cardNumber) {
        return cardNumber.substring(Math.max(0, cardNumber.length() - 4));
    }

    /**
     * An account (phone number) with its middle hidden: "13800000001" gives "138****0001".
     * Texts shorter than eight characters are shown as they are.
     */
    public static String maskAccount(String account) {
        if (account.length() < 8) {
            return account;
        }
        return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
    }

    /**
     * The display name of a social network type ("qq", "wechat", "sina"); other types are shown
     * as they are.
     */
    public static String getLabel(String snsType) {
        if ("qq".equalsIgnoreCase(snsType)) {
            return "QQ";
        } else if ("wechat".equalsIgnoreCase(snsType) || "weixin".equalsIgnoreCase(snsType)) {
            return "微信";
        } else if ("sina".equalsIgnoreCase(snsType) || "weibo".equalsIgnoreCase(snsType)) {
            return "新浪微博";
        }
        return snsType;
    }
}
