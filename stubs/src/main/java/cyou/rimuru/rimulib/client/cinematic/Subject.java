// Stand-in for RimuLib's Subject: something a cutscene can be filmed for (one spell effect).
package cyou.rimuru.rimulib.client.cinematic;

public final class Subject {
    final String name;
    int started = -1;
    int stopped = -1;

    public Subject(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
