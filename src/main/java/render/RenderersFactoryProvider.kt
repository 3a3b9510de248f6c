package render

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory

/**
 * PREFER tries extension decoders before the built-in ones; ON keeps the built-in ones first and
 * falls back to extensions.
 */
object RenderersFactoryProvider {
    /** The players' renderers; extension decoders are used when present, first when preferred. */
    fun create(context: Context, preferExtensionDecoders: Boolean): RenderersFactory =
        DefaultRenderersFactory(context).setExtensionRendererMode(
            if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        )
}
