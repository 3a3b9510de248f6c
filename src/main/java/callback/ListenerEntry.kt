package callback

import androidx.lifecycle.LifecycleOwner
import listener.AudioPlayListener

/** A listener of the audio service and the screen it belongs to. */
class ListenerEntry(val owner: LifecycleOwner?, val listener: AudioPlayListener)
