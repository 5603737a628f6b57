/*
 * Turns a config message into an Adventure component. Brace placeholders are replaced first. Each
 * #RRGGBB marker then sets the colour of the text after it, and text before any marker is white.
 */
package me.ralvovel.combatcontracts.config;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

public final class MessageFormatter {
    private static final Pattern HEX = Pattern.compile("#[a-fA-F0-9]{6}");

    private MessageFormatter() {
    }

    public static Component format(String input) {
        return format(input, Map.of());
    }

    public static Component format(String input, Map<String, String> placeholders) {
        String text = input == null ? "" : input;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Replacement is literal and happens before colour parsing, so a placeholder value
            // that contains a hex code also changes the colour.
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }

        Component root = Component.empty();
        Matcher matcher = HEX.matcher(text);
        int last = 0;
        TextColor color = TextColor.color(255, 255, 255);
        while (matcher.find()) {
            if (matcher.start() > last) {
                root = root.append(Component.text(text.substring(last, matcher.start()), color));
            }
            // The marker itself is dropped: "Hi #FF0000there" gives a white "Hi " followed by a
            // red "there".
            color = TextColor.fromHexString(matcher.group());
            last = matcher.end();
        }
        // Appends the text after the last marker; when a string has no markers at all, this is its
        // only white segment.
        if (last < text.length()) {
            root = root.append(Component.text(text.substring(last), color));
        }
        return root;
    }
}
