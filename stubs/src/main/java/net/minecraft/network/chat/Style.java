// Stand-in for Minecraft's Style: colour and formats of a text part; unset (null) values come from the parent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor getColor, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
        Boolean obfuscated) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return Boolean.TRUE.equals(italic); }
    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }
    public boolean isStrikethrough() { return Boolean.TRUE.equals(strikethrough); }
    public boolean isObfuscated() { return Boolean.TRUE.equals(obfuscated); }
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

    /** This style over a parent: values set here win, unset ones are the parent's. */
    public Style applyTo(Style parent) {
        return new Style(getColor != null ? getColor : parent.getColor, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }
}
