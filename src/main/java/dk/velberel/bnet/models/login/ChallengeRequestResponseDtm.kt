/*
 * Carries an optional activation type and a wasEmail flag that defaults to false.
 */
package dk.velberel.bnet.models.login

class ChallengeRequestResponseDtm(val data: ActivationType?, val wasEmail: Boolean = false) { }
