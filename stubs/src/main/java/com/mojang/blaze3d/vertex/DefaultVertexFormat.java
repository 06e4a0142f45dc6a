// Stand-in for Minecraft's DefaultVertexFormat: the vertex formats in use.
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormat.Element.*;

/**
 * Minecraft's class also defines others, such as POSITION_COLOR.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat(VertexFormat.Element.POSITION);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(VertexFormat.Element.POSITION, UV0, COLOR);
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = new VertexFormat(VertexFormat.Element.POSITION, UV0, COLOR, NORMAL);

    private DefaultVertexFormat() {
    }
}
