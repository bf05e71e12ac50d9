package transition;

/**
 * Seek state of a transition that is seeked instead of run: the transition, the play time in ms
 * it was last seeked to, and whether its animators are ready.
 */
public final class TransitionSeekInfo {
    public Transition transition;
    public long currentPlayTime;
    public boolean ready;
}
