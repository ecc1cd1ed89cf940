package app.monologue.pdf

import android.net.Uri
import java.io.File

/** `file://` uri → the backing file (bare paths pass through). */
internal fun pdfFileFor(uri: String): File =
    File(if (uri.startsWith("file://")) Uri.parse(uri).path ?: uri.removePrefix("file://") else uri)
