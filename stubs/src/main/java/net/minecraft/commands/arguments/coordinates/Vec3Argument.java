// Stand-in for Minecraft's Vec3Argument: three world coordinates, each absolute or relative to the source (~);
// whole-number x and z are centred on their block (+0.5), as in vanilla.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public final class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    /** One axis: relative (~) or absolute. */
    record Axis(boolean relative, double value) {
        double resolve(double origin) {
            return relative ? origin + value : value;
        }
    }

    public record Coordinates(Axis x, Axis y, Axis z) {
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 at = source.getPosition();
            return new Vec3(x.resolve(at.x), y.resolve(at.y), z.resolve(at.z));
        }
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Axis x = axis(reader, true);
        Axis y = next(reader, start, false);
        Axis z = next(reader, start, true);
        return new Coordinates(x, y, z);
    }

    private static Axis next(StringReader reader, int start, boolean center) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
        }
        reader.skip();
        return axis(reader, center);
    }

    private static Axis axis(StringReader reader, boolean center) throws CommandSyntaxException {
        // A leading ^ is always rejected here, unlike vanilla Vec3Argument, which parses ^ ^ ^ as
        // local coordinates along the source's facing.
        if (reader.canRead() && reader.peek() == '^') {
            throw CommandSyntaxException.at(reader, "Cannot mix world & local coordinates (everything must either use ^ or not)");
        }
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        if (!reader.canRead() || reader.peek() == ' ') {
            if (relative) return new Axis(true, 0);
            throw CommandSyntaxException.at(reader, "Expected a coordinate");
        }
        int start = reader.getCursor();
        double value = reader.readDouble();
        String text = reader.getString().substring(start, reader.getCursor());
        if (!relative && center && !text.contains(".")) value += 0.5;
        return new Axis(relative, value);
    }
}
