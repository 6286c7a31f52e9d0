/*
 * Names the three login methods that LoginViewModel tracks in loginTypeType.
 */
package dk.velberel.bnet.viewmodels.login

enum class LoginTypeEnum
{
    CredentialsLogin,
    NemIdLogin,
    FingerprintLogin
}
