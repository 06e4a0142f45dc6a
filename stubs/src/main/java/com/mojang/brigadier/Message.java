// Stand-in for brigadier's Message: text shown with a command result or error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
