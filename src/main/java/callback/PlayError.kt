package callback

/** A playback failure reported to the audio listeners. */
class PlayError
