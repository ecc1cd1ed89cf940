package app.monologue.pdf

import java.io.IOException

/** Thrown when a PDF is password-protected. */
class PdfEncryptedException : IOException("ERR_PDF_ENCRYPTED: the PDF is protected by a password")
