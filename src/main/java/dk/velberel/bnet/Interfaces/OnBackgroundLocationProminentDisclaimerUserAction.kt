/*
 * Two callbacks report whether the user accepted or rejected the disclaimer.
 */
package dk.velberel.bnet.Interfaces

interface OnBackgroundLocationProminentDisclaimerUserAction {
    fun disclaimerAccepted()
    fun disclaimerRejected()
}
