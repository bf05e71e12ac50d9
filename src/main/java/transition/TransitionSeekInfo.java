package transition;

/**
 * Seek state of a transition that is seeked instead of run: g the transition, a the play time in
 * ms it was last seeked to, b whether its animators are prepared.
 */
public final class TransitionSeekInfo {
    public Transition g;
    public long a;
    public boolean b;
}
