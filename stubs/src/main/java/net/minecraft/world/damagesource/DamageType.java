// Stand-in for Minecraft's DamageType. The registry has the vanilla types the world deals and finds
// any other in the data files on the class path: data/<namespace>/damage_type/<path>.json.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public record DamageType(String msgId, float exhaustion) {
    public static Registry<DamageType> registry() {
        Registry<DamageType> registry = new Registry<>(Registries.DAMAGE_TYPE, DamageType::load);
        for (var key : DamageTypes.VANILLA) {
            // Every vanilla type gets exhaustion 0.1 here, whatever its value in Minecraft's data.
            Registry.register(registry, key.identifier(), new DamageType(DamageTypes.msgId(key), 0.1F));
        }
        return registry;
    }

    private static DamageType load(Identifier id) {
        String file = "data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json";
        try (InputStream in = DamageType.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return null;
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(),
                    json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
        } catch (Exception e) {
            throw new IllegalStateException("Bad damage type " + file, e);
        }
    }
}
