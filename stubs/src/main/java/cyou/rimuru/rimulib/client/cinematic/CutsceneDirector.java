// Stand-in for RimuLib's CutsceneDirector: how strongly a subject's cutscene holds the view
// (fading in over FADE ticks after play, out over FADE ticks after stop) and its film time.
package cyou.rimuru.rimulib.client.cinematic;

public final class CutsceneDirector {
    public static final int FADE = 10;
    private static int now;

    private CutsceneDirector() {}

    public static void tick() {
        now++;
    }

    public static void play(Subject subject) {
        subject.started = now;
        subject.stopped = -1;
    }

    public static void stop(Subject subject) {
        if (subject.started >= 0 && subject.stopped < 0) subject.stopped = now;
    }

    public static float weight(Subject subject) {
        if (subject == null || subject.started < 0) return 0F;
        float in = Math.min(1F, (now - subject.started) / (float) FADE);
        float out = subject.stopped < 0 ? 1F : Math.max(0F, 1F - (now - subject.stopped) / (float) FADE);
        return Math.min(in, out);
    }

    /** Ticks since the subject's cutscene began, or 0 when it never did. */
    public static float time(Subject subject, float partial) {
        return subject == null || subject.started < 0 ? 0F : now - subject.started + partial;
    }
}
