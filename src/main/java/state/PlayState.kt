package state

/** The audio player's states as the app reports them to its listeners. */
enum class PlayState {
    /**
     * Listeners see PREPARE first, then PLAY, and FINISH, STOP or ERROR later.
     */
    IDLE, PREPARE, LOADING, BUFFERING, READY, START, PLAY, PAUSE, STOP, FINISH, ERROR, RELEASE
}
