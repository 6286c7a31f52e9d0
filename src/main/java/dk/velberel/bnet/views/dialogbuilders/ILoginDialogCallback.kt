/*
 * Declares the operations a login dialog delegates to its host: completing login, fingerprint
 * handling, challenge exchange, password reset and credential creation. Only signatures are given,
 * so implementers decide how each is carried out.
 */
package dk.velberel.bnet.views.dialogbuilders

import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel

interface ILoginDialogCallback {
    /**
     * username may be null, so implementations must cope with a missing name.
     */
    fun switchToMainActivity(username: String?)
    fun showFingerprintPrompt()
    fun handleNemIdUserCredentials()
    fun sendEmailChallengeRequest()
    fun sendChallengeAnswer(answer: String)
    fun getPasswordReset(username: String)
    fun startSecuritySettingsIntent()
    fun createUserCredentials(credentialsModel: CredentialsModel)
    fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean)
    fun removeFingerprintLogin()
}
