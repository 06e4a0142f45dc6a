/*
 * Defines remote skills that are listed but cannot be cast while addons they depend on are absent.
 * Each skill keeps a list of Need records, and each record asks the loaded-addon list on every
 * call rather than caching the answer. toList hands out both placeholders only while the first
 * requirement is missing. missing() turns the absent needs into one phrase that refusal and
 * selectWarning both reuse. Cooldown, power and sliders are all switched off, so nothing about a
 * locked skill can be tuned.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.OtherAddons;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** A remote skill that is shown but unusable until another addon is installed (e.g. TON 618 Addition). */
public final class LockedSkill implements Skill {

    /** An addon a locked skill waits on, by the id it loads and lists under. */
    public record Need(String modId, String name) {
        /**
         * Checked fresh on each call, so the answer follows whatever is loaded at that moment.
         */
        public boolean installed() {
            return OtherAddons.loaded(modId);
        }
    }

    /**
     * The first value is the id checked against loaded addons; the second is the name shown to
     * players.
     */
    public static final Need TON618_ADDITION = new Need("ton618_addition", "TON 618 Addition");
    public static final Need TON618 = new Need("ton618", "TON 618");
    public static final Need SS21_QUASAR = new Need("shooting_star_ss21", "SS-21 Quasar");

    /**
     * The order of the needs list is the order their names appear in missing().
     */
    public static final LockedSkill LAST_LIGHT =
            new LockedSkill("ton618_last_light", "TA-01 · Last Light", 0xBFE0FF, List.of(TON618_ADDITION, TON618));

    public static final LockedSkill QUASAR_JETS =
            new LockedSkill("ton618_quasar_jets", "TA-02 · Quasar Jets", 0xA8C8FF, List.of(TON618_ADDITION, TON618, SS21_QUASAR));

    private final String id;
    private final String title;
    private final int color;
    private final List<Need> needs;

    private LockedSkill(String id, String title, int color, List<Need> needs) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.needs = needs;
    }

    static List<LockedSkill> toList() {
        // Returns an immutable empty list once TON618_ADDITION is loaded, and both placeholders
        // otherwise.
        return TON618_ADDITION.installed() ? List.of() : List.of(LAST_LIGHT, QUASAR_JETS);
    }

    public List<Need> needs() {
        return needs;
    }

    /** The missing requirements, joined for a sentence ("TON 618 and SS-21 Quasar"). */
    public String missing() {
        // Names are collected in the order of needs, skipping those already installed.
        List<String> names = new ArrayList<>();
        for (Need need : needs) {
            if (!need.installed()) {
                names.add(need.name());
            }
        }
        // If every need is installed, it still names TON618_ADDITION so the refusal sentences read
        // properly.
        if (names.isEmpty()) {
            return TON618_ADDITION.name();
        }
        if (names.size() == 1) {
            return names.get(0);
        }
        // All names but the last are joined with commas, then " and " plus the last: missing A, B
        // and C gives "A, B and C", while A and B alone gives "A and B".
        return String.join(", ", names.subList(0, names.size() - 1))
                + " and " + names.get(names.size() - 1);
    }

    /** Why this skill cannot be cast. */
    public String refusal() {
        return title + " is locked: install " + missing() + " to use it";
    }

    @Override
    public String id() {
        return id;
    }

    public String tier() {
        return TON618_ADDITION.name() + " · locked";
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public int color() {
        return color;
    }

    public int cooldown() {
        // A zero cooldown and a duration of one mean a locked skill never holds the caster up.
        return 0;
    }

    public int duration() {
        return 1;
    }

    public int defaultKey() {
        // GLFW_KEY_UNKNOWN leaves the skill with no default key binding.
        return GLFW.GLFW_KEY_UNKNOWN;
    }

    @Override
    public Power power() {
        // Returns no power range, and powerSliders and speedSlider below both return false.
        return null;
    }

    public boolean powerSliders() {
        return false;
    }

    public boolean speedSlider() {
        return false;
    }

    @Override
    public String selectWarning() {
        return "Locked. " + title + " comes with TON 618 Addition, another addon by the SA Series' author. Install "
                + missing() + " to use it.";
    }

    @Override
    public String toString() {
        return title;
    }
}
