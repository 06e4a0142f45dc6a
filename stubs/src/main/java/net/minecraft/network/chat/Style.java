// Stand-in for Minecraft's Style: colour and formats of a text part; unset (null) values come from the parent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Holds only colour and five format flags; vanilla's Style also has click and hover events,
 * insertion text and font.
 */
public record Style(TextColor getColor, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
        Boolean obfuscated) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(ChatFormatting color) {
        return new Style(color == null ? null : new TextColor(color.getColor()), bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(int rgb) {
        return new Style(new TextColor(rgb), bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(Boolean on) { return new Style(getColor, on, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(Boolean on) { return new Style(getColor, bold, on, underlined, strikethrough, obfuscated); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> new Style(getColor, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(getColor, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(getColor, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }
}
