package dev.ss05.halley.compat.v1_6_1.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.client.platform.ClientPlatform;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;

import dev.ss05.halley.compat.v1_6_1.LockedSkill;

import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Adjusts the key mappings made by {@code SkillKeys.register()}: sets the default key of the
 * proxima skill and registers unbound keys for skills that did not get one.
 */
@Pseudo
@Mixin(
        targets = "cyou.rimuru.rimulib.client.magic.SkillKeys",
        remap = false
)
abstract class SkillKeysMixin {

    /**
     * The two maps are kept in step. Every key added to one is also added to the other, in
     * opposite direction.
     */
    @Shadow(remap = false) @Final private static Map<Skill, KeyMapping> KEYS;
    @Shadow(remap = false) @Final private static Map<KeyMapping, Skill> SKILLS;

    /** Gives the proxima key the default key code 48 (the 0 key). */
    @ModifyArgs(
            method = "register()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/KeyMapping;<init>(Ljava/lang/String;Lcom/mojang/blaze3d/platform/InputConstants$Type;ILnet/minecraft/client/KeyMapping$Category;I)V"
            ),
            require = 1,
            remap = false
    )
    private static void ss05halley$proximaKey(Args args) {
        // In this constructor, argument 0 is the name and argument 2 is the int key code. With
        // require = 1, a missing call site fails the mixin instead of being skipped.
        if ("key.shooting_star_demo.stellar_remote.proxima".equals(args.get(0))) {
            args.set(2, 48);
        }
    }

    /**
     * For every set that is not hidden, registers an unbound key for each skill that has a select
     * warning, is not a {@link LockedSkill} and has no key yet.
     */
    @Inject(
            method = "register()V",
            at = @At("TAIL"),
            require = 0,
            remap = false
    )
    private static void ss05halley$menuOnlyKeys(CallbackInfo ci) {
        for (SkillSet set : SkillSet.all()) {
            if (set.hidden) {
                continue;
            }
            // Each set gets one category, named by the set id.
            KeyMapping.Category category = new KeyMapping.Category(set.id);
            for (int i = 0; i < set.skills.size(); i++) {
                Skill skill = set.skills.get(i);
                // The KEYS check skips skills that register() already gave a key, so no skill gets
                // two mappings.
                if (skill.selectWarning() != null && !(skill instanceof LockedSkill) && !KEYS.containsKey(skill)) {
                    // InputConstants.UNKNOWN leaves the key unbound until the player binds one.
                    // The last argument is the skill's index within its set.
                    KeyMapping key = ClientPlatform.get().registerKey(new KeyMapping(
                            set.keyName(skill), InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), category, i
                    ));
                    KEYS.put(skill, key);
                    SKILLS.put(key, skill);
                }
            }
        }
    }
}
