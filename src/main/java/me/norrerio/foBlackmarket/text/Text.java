package me.norrerio.foBlackmarket.text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colour and token helpers shared by messages, items and titles. Colours are written as {@code &}
 * codes or bare {@code #rrggbb} hex values and come out as section-sign codes.
 */
public final class Text {
    private static final char SECTION = '\u00a7';
    private static final Pattern HEX_COLOR = Pattern.compile("&?#([0-9a-fA-F]{6})");
    private static final Pattern LEGACY_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    private static final Pattern TOKEN = Pattern.compile("\\{([A-Za-z0-9_\\-]+)}");

    private Text() {
    }

    /**
     * "#03fc88Hi &lthere" becomes "§x§0§3§f§c§8§8Hi §lthere". Null gives "".
     */
    public static String colorize(String text) {
        if (text == null) {
            return "";
        }
        Matcher hex = HEX_COLOR.matcher(text);
        StringBuilder builder = new StringBuilder();
        while (hex.find()) {
            StringBuilder replacement = new StringBuilder().append(SECTION).append('x');
            for (char digit : hex.group(1).toLowerCase().toCharArray()) {
                replacement.append(SECTION).append(digit);
            }
            hex.appendReplacement(builder, Matcher.quoteReplacement(replacement.toString()));
        }
        hex.appendTail(builder);
        return LEGACY_CODE.matcher(builder).replaceAll(match -> SECTION + match.group(1).toLowerCase());
    }

    /**
     * Replaces each {key} found in tokens in one pass; unknown tokens stay as written.
     */
    public static String applyTokens(String text, Map<String, String> tokens) {
        if (text == null) {
            return "";
        }
        return TOKEN.matcher(text).replaceAll(match -> Matcher.quoteReplacement(
                tokens.getOrDefault(match.group(1), match.group())));
    }

    public static String renderTitle(String title) {
        return colorize(title);
    }
}
