package dk.velberel.bnet.area.genericform.models.customviewcontainers

/**
 * Tells whether a form input change was made automatically or by the user.
 */
enum class FormViewInputChangeType {
    AUTO,
    USER
}
