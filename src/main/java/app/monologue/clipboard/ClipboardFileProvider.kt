/*
 * Subclass of the AndroidX FileProvider that adds no behavior of its own.
 */
package app.monologue.clipboard

import androidx.core.content.FileProvider

class ClipboardFileProvider : FileProvider()
