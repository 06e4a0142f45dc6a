// Stand-in for Minecraft's TextureManager: textures by id; an unknown id is loaded from the class path.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byId = new HashMap<>();

    public AbstractTexture getTexture(Identifier id) {
        AbstractTexture texture = byId.get(id);
        return texture != null ? texture : registerAndLoad(id, new SimpleTexture(id));
    }

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byId.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public <T extends SimpleTexture> T registerAndLoad(Identifier id, T texture) {
        texture.apply(texture.loadContents());
        register(id, texture);
        return texture;
    }

    public void release(Identifier id) {
        AbstractTexture old = byId.remove(id);
        if (old != null) old.close();
    }
}
