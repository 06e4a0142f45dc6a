// Stand-in for RimuLib's main entry point: the cast channel and the library's server tick.
package cyou.rimuru.rimulib;

import cyou.rimuru.rimulib.net.CastRequest;
import cyou.rimuru.rimulib.terrain.Carving;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class Rimulib implements ModInitializer {
    @Override
    public void onInitialize() {
        CastRequest.install();
        ServerTickEvents.END_SERVER_TICK.register(server -> Carving.tickLingering());
    }
}
