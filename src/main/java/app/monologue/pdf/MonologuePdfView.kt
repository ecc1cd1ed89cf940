package app.monologue.pdf

/**
 * Upper limits for the page render width and the zoom factor.
 */
private const val MAX_RENDER_WIDTH = 2200

private const val MAX_ZOOM = 4f
