package dev.ss05.halley.compat.v1_6_1.client;

import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.compat.v1_6_1.LockedSkill;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The detail card drawn for a locked skill: a coloured mark, the plate, the title and tier line, the
 * addons it needs with each one's install state on the right, and a short description.
 */
final class LockedCard {
 private LockedCard() {}

 /**
  * Draws the locked card into a column and reports how tall it was.
  *
  * @param g the graphics to draw into
  * @param font the font to measure and set with
  * @param top the column's top edge in screen pixels
  * @param w the card width
  * @param skill the skill in question, or {@code null} to draw nothing
  * @return the pixel height the card occupied, 0 when there was none
  */
 static int draw(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, int top, int w, LockedSkill skill) {
  if (skill == null) return 0;
  int left = 11, y = top;
  int needsY = y + 36; // below the title block
  // The needs block is a 12 px header, then one 12 px row per need, then a 6 px gap before the
  // body.
  int bodyY = needsY + 12 + skill.needs().size() * 12 + 6;
  // Worked example: two needs give bodyY - y = 36 + 12 + 24 + 6 = 78, so h = 78 + 22 + 6 + 14 =
  // 120. That leaves room for two body lines and the footer at h - 13.
  int h = (bodyY - y) + 22 + 6 + 14;
  // The shadow plate is offset by 2 and 3 px and drawn first so the card plate covers all of it
  // except its edge.
  AdditionPanel.plate(g, 2, y + 3, w + 2, y + h + 3, 0x26000000);
  AdditionPanel.plate(g, 0, y, w, y + h, 0xF4FBFAFC);
  // The OR forces alpha to FF, so only the RGB bits of the skill colour matter.
  g.fill(0, y + 2, 3, y + h - 2, 0xFF000000 | skill.color());
  g.text(font, net.minecraft.network.chat.Component.literal(skill.title()).withStyle(net.minecraft.ChatFormatting.BOLD), left, y + 7, 0xFF3B4048, false);
  g.text(font, net.minecraft.network.chat.Component.translatable("gui.shooting_star_addition.locked.tier"), left, y + 18, 0xFFC0392B, false);
  g.fill(left, y + 30, w - 10, y + 31, 0xFFE4E6EB);
  g.text(font, net.minecraft.network.chat.Component.translatable("gui.shooting_star_addition.group.install").withStyle(net.minecraft.ChatFormatting.BOLD), left, needsY, 0xFF8A8F99, false);
  int row = needsY + 12;
  for (LockedSkill.Need n : skill.needs()) {
   boolean ok = n.installed();
   AdditionPanel.plate(g, left + 1, row + 2, left + 7, row + 8, 0xFF000000 | (ok ? 0x3FAE62 : 0x8A8F99));
   g.text(font, n.name(), left + 12, row + 1, 0xFF000000 | (ok ? 0x3B4048 : 0x8A8F99), false);
   net.minecraft.network.chat.Component state = net.minecraft.network.chat.Component.translatable(
    ok ? "gui.shooting_star_addition.addon.fires" : "gui.shooting_star_addition.addon.missing");
   // The state text is measured so that it ends 12 px from the card's right edge.
   g.text(font, state, w - 12 - font.width(state), row + 1, 0xFF000000 | (ok ? 0x2E8A4C : 0xF4B73F), false);
   row += 12;
  }
  g.fill(left, bodyY - 4, w - 10, bodyY - 3, 0xFFE4E6EB);
  // Both body keys are built from the skill id, and the second line uses the same key with ".2"
  // appended.
  g.text(font, net.minecraft.network.chat.Component.translatable("gui.shooting_star_addition.locked." + skill.id()), left, bodyY, 0xFF3B4048, false);
  g.text(font, net.minecraft.network.chat.Component.translatable("gui.shooting_star_addition.locked." + skill.id() + ".2"), left, bodyY + 11, 0xFF3B4048, false);
  g.text(font, net.minecraft.network.chat.Component.translatable("gui.shooting_star_addition.locked.where"), left, y + h - 13, 0xFF8A8F99, false);
  return h;
 }
}
