// Stand-in for RimuLib's SkillTuning: this client's slider values per skill.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.HashMap;
import java.util.Map;

public final class SkillTuning {
    private static final Map<Skill, Tuning> TUNED = new HashMap<>();

    private SkillTuning() {}

    public static Tuning of(Skill skill) {
        Tuning tuning = TUNED.get(skill);
        return tuning != null ? tuning : Tuning.initial(skill);
    }

    public static void set(Skill skill, Tuning tuning) {
        TUNED.put(skill, tuning.clampFor(skill));
    }
}
