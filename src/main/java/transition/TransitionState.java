package transition;

/** What a transition tells its listeners: a it started, b it ended, c it was cancelled. */
public enum TransitionState {
    a, b, c
}
