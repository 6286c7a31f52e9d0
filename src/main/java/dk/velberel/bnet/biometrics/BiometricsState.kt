/*
 * Biometric login states, saved and parsed by name in preferences.
 */
package dk.velberel.bnet.biometrics

enum class BiometricsState {
    FirstTime,
    On,
    Off,
    ActivateOnLogin,
    NoBiometrics,
}
