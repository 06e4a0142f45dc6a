// Stand-in for RimuLib's SkillApi: registering skill sets and extending them from add-ons.
package cyou.rimuru.rimulib.api;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class SkillApi {
    private static final Map<String, List<Consumer<SkillSet>>> WAITING = new HashMap<>();

    private SkillApi() {}

    /** Registers a new set and tells whoever waits for it. */
    public static SkillSet register(String id, String remote, Skill[] skills, SkillSet.Handler handler) {
        SkillSet set = SkillSet.create(id, remote);
        set.add(skills, handler);
        List<Consumer<SkillSet>> waiting = WAITING.remove(id);
        if (waiting != null) for (Consumer<SkillSet> each : waiting) each.accept(set);
        return set;
    }

    /** Runs now when the set exists, else once it is registered. */
    public static void whenRegistered(String setId, Consumer<SkillSet> action) {
        SkillSet set = SkillSet.byId(setId);
        if (set != null) action.accept(set);
        else WAITING.computeIfAbsent(setId, k -> new ArrayList<>()).add(action);
    }

    /** Adds skills to a set; the handler casts them. */
    public static void extend(SkillSet set, Skill[] skills, SkillSet.Handler handler) {
        set.add(skills, handler);
    }

    public static SkillSet setOf(Skill skill) {
        return SkillSet.of(skill);
    }

    public static int index(Skill skill) {
        return SkillSet.indexOf(skill);
    }
}
