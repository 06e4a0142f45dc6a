// Stand-in for RimuLib's WhiteSpace: the remote's menu screen (key H). It lists the skills of the
// visible sets; 1-9 pick a row, up/down move, left/right change set, Enter picks, other keys go
// to the key mappings (so a cast key casts), Escape or H leaves.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class WhiteSpace extends Screen {
    private static String note;
    private int page;
    private int row;

    public WhiteSpace() {
        super(Component.literal("White Space"));
        SkillSet set = set();
        Skill picked = ClientSkills.selected(set);
        row = set == null || picked == null ? 0 : Math.max(0, set.skills.indexOf(picked));
    }

    static List<SkillSet> sets() {
        return SkillSet.all().stream().filter(set -> !set.hidden && !set.skills.isEmpty()).toList();
    }

    private SkillSet set() {
        List<SkillSet> sets = sets();
        return sets.isEmpty() ? null : sets.get(Math.floorMod(page, sets.size()));
    }

    /** Picks the skill of set `id` as this client's selection. */
    public static void commit(Skill skill, String id) {
        SkillSet set = SkillSet.byId(id);
        if (set == null || skill == null) return;
        ClientSkills.select(set, skill);
        note = skill.selectWarning();
    }

    /** Closes the menu if it is open. */
    static void leave() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof WhiteSpace) mc.setScreen(null);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        SkillSet set = set();
        int key = event.key();
        int size = set == null ? 0 : set.skills.size();
        if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_H) {
            leave();
        } else if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9 && key - GLFW.GLFW_KEY_1 < size) {
            row = key - GLFW.GLFW_KEY_1;
            commit(set.skills.get(row), set.id);
        } else if ((key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) && size > 0) {
            row = Math.floorMod(row + (key == GLFW.GLFW_KEY_UP ? -1 : 1), size);
        } else if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT) {
            page += key == GLFW.GLFW_KEY_LEFT ? -1 : 1;
            row = 0;
        } else if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE) && row < size) {
            commit(set.skills.get(row), set.id);
        } else {
            // Any other key reaches the key mappings as if no screen were open, so a cast key casts
            // on this tick's end.
            KeyMapping.click(key);
        }
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        Font font = Minecraft.getInstance().font;
        SkillSet set = set();
        String head = set == null ? "No skills" : "White Space · " + set.id + " (1-9)";
        int span = Math.max(220, Math.max(font.width(head), note == null ? 0 : font.width(note)));
        // Right of centre, leaving the left for what add-ons draw beside the menu.
        int x = g.guiWidth() - span - 12, y = 20;
        g.fill(x - 6, y - 6, x + span + 6, y + 24 + 12 * (set == null ? 1 : set.skills.size()) + (note == null ? 0 : 14), 0xE0F4F4F8);
        g.text(font, head, x, y, 0xFF3B4048, false);
        if (set == null) return;
        Skill picked = ClientSkills.selected(set);
        for (int i = 0; i < set.skills.size(); i++) {
            Skill skill = set.skills.get(i);
            int top = y + 16 + 12 * i;
            if (i == row) g.fill(x - 2, top - 2, x + span + 2, top + 10, 0x30000000);
            g.fill(x, top, x + 8, top + 8, 0xFF000000 | skill.color() & 0xFFFFFF);
            g.text(font, (i < 9 ? (i + 1) + " " : "  ") + skill.title() + (skill == picked ? "  ◆" : ""), x + 12, top, 0xFF3B4048, false);
        }
        if (note != null) g.text(font, note, x, y + 20 + 12 * set.skills.size(), 0xFFB03030, false);
    }
}
