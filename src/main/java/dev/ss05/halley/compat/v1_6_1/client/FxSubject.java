package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.shootingstardemo.lli1ll11l;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reads a spell effect's Rimulib {@link Subject} reflectively, caching the method it finds.
 */
final class FxSubject {
 private static Method method;

 private FxSubject() {}

 /**
  * Reflects the subject out of {@code fx}'s first non-static, no-argument, Subject-returning method.
  *
  * @param fx the effect whose subject we want
  * @return that effect's subject
  */
 static Subject of(lli1ll11l fx) {
  try {
   // The method lookup runs only while nothing is cached; once a match is found, later calls reuse
   // it.
   if (method == null) {
    for (Method m : lli1ll11l.class.getDeclaredMethods()) {
     if (m.getParameterCount() == 0 && m.getReturnType() == Subject.class
       && !Modifier.isStatic(m.getModifiers())) {
      m.setAccessible(true);
      method = m;
      break;
     }
    }
    // A failed lookup caches nothing, so every later call scans again and throws again.
    if (method == null) throw new IllegalStateException("The Shooting Star's SpellFx has no film subject method");
   }
   // InvocationTargetException is also a ReflectiveOperationException, so a failure inside the
   // method is rethrown below.
   return (Subject) method.invoke(fx);
  } catch (ReflectiveOperationException e) {
   throw new IllegalStateException("Could not read a spell effect's film subject", e);
  }
 }
}
