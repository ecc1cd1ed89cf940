package app.monologue.pdf

import java.io.IOException

/** The PDF cannot be read or exported; the message carries the ERR_PDF_UNREADABLE code. */
class PdfUnreadableException(why: String) : IOException("ERR_PDF_UNREADABLE: $why")
