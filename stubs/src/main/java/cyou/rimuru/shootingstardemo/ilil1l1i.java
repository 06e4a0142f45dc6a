// Stand-in for the demo's main entry point: registers the shooting_star_demo skill set, the spell
// effect channel and the spells' server tick.
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.api.SkillApi;
import cyou.rimuru.rimulib.net.RimuNet;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class ilil1l1i implements ModInitializer {
    public static final String ID = "shooting_star_demo";

    @Override
    public void onInitialize() {
        RimuNet.s2c(lil1l1i1i.TYPE, lil1l1i1i.CODEC);
        SkillApi.register(ID, "stellar_remote", ll1li1lii.values(),
                (caster, skill, tuning) -> skill instanceof ll1li1lii own
                        ? lli1i1i111.liiillli1l(caster, own, tuning) : il1il1lll1i.addOn(caster, skill, tuning));
        ServerTickEvents.END_SERVER_TICK.register(server -> l1iil1lii1i.tick());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> l1iil1lii1i.clear());
    }
}
