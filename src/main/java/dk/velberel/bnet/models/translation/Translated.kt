/*
 * Pairs a translated title with its translated content as an immutable value.
 */
package dk.velberel.bnet.models.translation

data class Translated(
    val title: String, val content: String
)
