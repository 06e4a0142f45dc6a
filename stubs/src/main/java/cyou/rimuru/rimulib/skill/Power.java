// Stand-in for RimuLib's Power: a skill's power range (min, max, initial), whether power scales
// its size, and its size at the initial power.
package cyou.rimuru.rimulib.skill;

public record Power(float min, float max, float initial, boolean scales, float size) {
    float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }
}
