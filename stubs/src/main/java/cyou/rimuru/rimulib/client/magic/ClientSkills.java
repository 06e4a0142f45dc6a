// Stand-in for RimuLib's ClientSkills: the skill picked in each set's menu on this client.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

public final class ClientSkills {
    private static final Map<SkillSet, Skill> SELECTED = new HashMap<>();
    private static Skill last;

    private ClientSkills() {}

    /** The picked skill of the set; the set's first skill while none is picked. */
    public static Skill selected(SkillSet set) {
        if (set == null) return null;
        Skill skill = SELECTED.get(set);
        return skill != null ? skill : set.skills.isEmpty() ? null : set.skills.get(0);
    }

    public static void select(SkillSet set, Skill skill) {
        SELECTED.put(set, skill);
        last = skill;
    }

    /** The skill picked last in any set, which the cast key casts. */
    public static Skill current() {
        return last;
    }
}
