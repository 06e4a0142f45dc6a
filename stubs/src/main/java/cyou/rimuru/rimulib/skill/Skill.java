// Stand-in for RimuLib's Skill: one castable entry of a skill set (a remote's menu row).
package cyou.rimuru.rimulib.skill;

public interface Skill {
    String id();

    String title();

    int color();

    /** The power range, or null when the skill has no power slider. */
    Power power();

    default String tier() { return ""; }

    default int cooldown() { return 0; }

    default int duration() { return 0; }

    /** GLFW key code of the skill's cast key; -1 (GLFW_KEY_UNKNOWN) for none. */
    default int defaultKey() { return -1; }

    default float warnAbove() { return Float.MAX_VALUE; }

    default boolean powerSliders() { return power() != null; }

    default boolean speedSlider() { return true; }

    /** Shown when the skill is picked in the menu; skills with one get no key from SkillKeys. */
    default String selectWarning() { return null; }
}
