// Stand-in for brigadier's Suggestions: the completions offered for the text after a start index.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(int start, List<String> getList) {
    public boolean isEmpty() {
        return getList.isEmpty();
    }
}
