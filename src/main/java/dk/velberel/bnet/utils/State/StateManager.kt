/*
 * Holds one process-wide flag, false until some code sets it.
 */
package dk.velberel.bnet.utils.State

class StateManager {
    companion object {

        @JvmStatic
        var translationDetailStateChanged: Boolean = false;

    }
}
