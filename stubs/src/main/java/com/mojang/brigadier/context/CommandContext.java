// Stand-in for brigadier's CommandContext: the source, the typed line and the parsed arguments of one command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private Command<S> command;
    private int nodes;

    public CommandContext(S source, String input) {
        this(source, input, new LinkedHashMap<>(), null, 0);
    }

    private CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, int nodes) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
    }

    public CommandContext<S> copy() {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, nodes);
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public void setCommand(Command<S> command) { this.command = command; }
    /** How many nodes were parsed into this context. */
    public int getNodeCount() { return nodes; }

    /**
     * Contexts here are mutable and the parser copies one per branch; brigadier's CommandContext
     * is immutable and built through a CommandContextBuilder.
     */
    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withNode() {
        nodes++;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (clazz.isPrimitive()) clazz = wrap(clazz);
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + clazz);
        }
        return clazz.cast(value);
    }

    @SuppressWarnings("unchecked")
    private static <V> Class<V> wrap(Class<V> c) {
        return (Class<V>) java.lang.invoke.MethodType.methodType(c).wrap().returnType();
    }
}
