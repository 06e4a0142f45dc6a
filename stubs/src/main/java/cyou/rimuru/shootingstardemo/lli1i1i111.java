// Stand-in for the demo's star cast (obfuscated name kept): the set handler's path for the
// built-in skills. Refuses while the caster's spell of that skill still runs (as the spell lookup
// reports it).
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import net.minecraft.server.level.ServerPlayer;

public final class lli1i1i111 {
    private lli1i1i111() {}

    /** Whether a spell was started. */
    public static boolean liiillli1l(ServerPlayer player, ll1li1lii skill, Tuning tuning) {
        il1il1lll1i.liiillli1l(player);
        i111i1i11ll known = l1iil1lii1i.liiillli1l(skill, player.getUUID());
        if (known != null && known.running()) {
            il1il1lll1i.liiillli1l(player, skill.title + " is still on its way");
            return false;
        }
        long before = l1iil1lii1i.started;
        il1il1lll1i.liiillli1l(player, SkillSet.indexOf(skill), tuning.power(), tuning.damage(), tuning.speed(),
                tuning.width(), false, 0);
        return l1iil1lii1i.started != before;
    }
}
