// Stand-in for RimuLib's SkillSet: the skills one remote holds, their cast handlers, and the
// registry of all sets.
package cyou.rimuru.rimulib.skill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class SkillSet {
    /** Casts one skill of a set; answers whether it was cast. */
    public interface Handler {
        boolean cast(ServerPlayer caster, Skill skill, Tuning tuning);
    }

    private static final Map<String, SkillSet> SETS = new LinkedHashMap<>();

    public final String id;
    /** The remote item the set belongs to; key names are key.<id>.<remote>.<skill>. */
    public final String remote;
    public boolean hidden;
    /** Registration order: the index a skill is cast and sent by. */
    private final List<Skill> rows = new ArrayList<>();
    /** The menu list. */
    public List<Skill> skills = Collections.unmodifiableList(rows);
    private final Map<Skill, Handler> handlers = new HashMap<>();
    /** The handler the set was registered with: its remote's owner, which takes the remote's casts. */
    private Handler owner;

    SkillSet(String id, String remote) {
        this.id = id;
        this.remote = remote;
    }

    public static synchronized SkillSet create(String id, String remote) {
        if (SETS.containsKey(id)) throw new IllegalStateException("Skill set " + id + " is already registered");
        SkillSet set = new SkillSet(id, remote);
        SETS.put(id, set);
        return set;
    }

    public synchronized void add(Skill[] added, Handler handler) {
        if (owner == null) owner = handler;
        for (Skill skill : added) {
            if (!rows.contains(skill)) rows.add(skill);
            handlers.put(skill, handler);
        }
    }

    public static Collection<SkillSet> all() {
        return Collections.unmodifiableCollection(SETS.values());
    }

    public static SkillSet byId(String id) {
        return SETS.get(id);
    }

    public static Skill byIndex(String setId, int index) {
        SkillSet set = SETS.get(setId);
        return set == null || index < 0 || index >= set.rows.size() ? null : set.rows.get(index);
    }

    public static SkillSet of(Skill skill) {
        for (SkillSet set : SETS.values()) if (set.rows.contains(skill)) return set;
        return null;
    }

    /** The skill's index in its set, or -1. */
    public static int indexOf(Skill skill) {
        SkillSet set = of(skill);
        return set == null ? -1 : set.rows.indexOf(skill);
    }

    public boolean cast(ServerPlayer caster, Skill skill, Tuning tuning) {
        Handler handler = handlers.get(skill);
        if (handler == null) return false;
        return handler.cast(caster, skill, tuning == null ? Tuning.initial(skill) : tuning);
    }

    /** A cast made with the remote: the owner takes it, whoever added the skill (cooldowns are the owner's). */
    public boolean castByRemote(ServerPlayer caster, Skill skill, Tuning tuning) {
        return handlers.containsKey(skill) && owner.cast(caster, skill, tuning == null ? Tuning.initial(skill) : tuning);
    }

    public String keyName(Skill skill) {
        return "key." + id + "." + remote + "." + skill.id();
    }

    @Override
    public String toString() {
        return id;
    }
}
