// The stand-in host's class loader: child-first for game, stand-in and mod classes, each passed through the Mixin
// transformer (with null bytes where a class has none, so Mixin can make its synthetic classes). Java, Mixin, ASM,
// the libraries and the host's own launcher classes come from the parent.
package standin.host;

import java.io.IOException;

final class ChildLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.objectweb.asm.", "org.spongepowered.", "com.google.",
        "org.slf4j.", "io.netty.", "it.unimi.", "org.joml.", "org.lwjgl.", "org.jspecify.", "org.junit.",
        "org.opentest4j.", "org.apiguardian.", "standin.host."
    };

    ChildLoader(ClassLoader parent) {
        super("standin-game", parent);
    }

    private static boolean parentFirst(String name) {
        if (name.startsWith("org.spongepowered.asm.synthetic.") || name.startsWith("standin.host.game.")) return false;
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = MixinService.bytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                byte[] out = MixinService.transformer.transformClassBytes(name, name, bytes);
                if (out == null) throw new ClassNotFoundException(name);
                c = defineClass(name, out, 0, out.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
