// Stand-in for Minecraft's InputConstants: keys by type and code (GLFW key codes for the keyboard).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            // The name carries the numeric code, while Minecraft names keyboard keys by the key
            // itself, as in key.keyboard.h.
            return value < 0 ? "key.keyboard.unknown" : "key." + type.name().toLowerCase() + "." + value;
        }
    }
}
