// Stand-in for RimuLib's SkillKeys: a cast key per skill (skills with a select warning are
// menu-only and get none), the menu key H and the cast key R, and what pressing them does.
package cyou.rimuru.rimulib.client.magic;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.client.platform.ClientPlatform;
import cyou.rimuru.rimulib.net.CastRequest;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class SkillKeys {
    private static final Map<Skill, KeyMapping> KEYS = new HashMap<>();
    private static final Map<KeyMapping, Skill> SKILLS = new LinkedHashMap<>();
    private static KeyMapping menu;
    private static KeyMapping cast;

    private SkillKeys() {}

    public static void register() {
        KeyMapping.Category remote = new KeyMapping.Category("rimulib");
        menu = ClientPlatform.get().registerKey(
                new KeyMapping("key.rimulib.white_space", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_H, remote, 0));
        cast = ClientPlatform.get().registerKey(
                new KeyMapping("key.rimulib.cast", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_R, remote, 1));
        for (SkillSet set : SkillSet.all()) {
            if (set.hidden) continue;
            KeyMapping.Category category = new KeyMapping.Category(set.id);
            for (int i = 0; i < set.skills.size(); i++) {
                Skill skill = set.skills.get(i);
                if (skill.selectWarning() != null || KEYS.containsKey(skill)) continue;
                KeyMapping key = ClientPlatform.get().registerKey(
                        new KeyMapping(set.keyName(skill), InputConstants.Type.KEYBOARD, skill.defaultKey(), category, i));
                KEYS.put(skill, key);
                SKILLS.put(key, skill);
            }
        }
    }

    /** Each client tick: H opens the menu, R casts the picked skill, a skill's key casts it. */
    public static void tick(Minecraft mc) {
        if (menu == null || mc.player == null) return;
        while (menu.consumeClick()) {
            if (!(mc.screen instanceof WhiteSpace)) mc.setScreen(new WhiteSpace());
        }
        while (cast.consumeClick()) cast(ClientSkills.current());
        for (Map.Entry<KeyMapping, Skill> e : List.copyOf(SKILLS.entrySet())) {
            while (e.getKey().consumeClick()) cast(e.getValue());
        }
    }

    /** Asks the server to cast the skill with this client's tuning. */
    public static boolean cast(Skill skill) {
        SkillSet set = skill == null ? null : SkillSet.of(skill);
        if (set == null || !RimuNetClient.canSend(CastRequest.TYPE)) return false;
        Tuning t = SkillTuning.of(skill);
        RimuNetClient.sendToServer(new CastRequest(set.id, SkillSet.indexOf(skill), t.power(), t.damage(), t.speed(), t.width()));
        return true;
    }
}
