// Stand-in for Minecraft's KeyMapping: a named key binding that counts clicks of its key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final Category category;
    private final int order;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category, int order) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        this.order = order;
        // Every mapping is kept, even one whose name repeats, whereas the game keeps its mappings
        // in a map keyed by name, so a later mapping with the same name replaces the earlier one.
        ALL.add(this);
    }

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYBOARD, keyCode, category, 0);
    }

    /** A press of the keyboard key: every mapping bound to it is clicked and held down until the tick ends. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.getType() == InputConstants.Type.KEYBOARD && mapping.key.getValue() == keyCode
                    && keyCode != InputConstants.UNKNOWN.getValue()) {
                mapping.clickCount++;
            }
        }
    }

    public static List<KeyMapping> all() {
        return List.copyOf(ALL);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(KeyMapping other) {
        int c = category.id().toString().compareTo(other.category.id().toString());
        return c != 0 ? c : Integer.compare(order, other.order);
    }

    @Override
    public String toString() {
        return name + "=" + key.getName();
    }

    public record Category(Identifier id) {
        /** A category named by a plain id; "ns:path" keeps its namespace, a bare path gets "minecraft". */
        public Category(String id) {
            this(id.indexOf(':') < 0 ? Identifier.fromNamespaceAndPath("minecraft", id)
                    : Identifier.fromNamespaceAndPath(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1)));
        }
    }
}
