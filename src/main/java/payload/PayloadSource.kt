package payload

import android.content.ClipDescription
import android.net.Uri

/** The content-info face of AttributeWrapper: a content Uri, its description and an optional link Uri. */
interface PayloadSource {
    fun getContentUri(): Uri?

    fun getDescription(): ClipDescription?

    fun getLinkUri(): Uri?

    fun getInputContentInfo(): Any?

    fun requestPermission()
}
