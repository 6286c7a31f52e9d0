/*
 * Declares one callback through which an implementer receives a Child.
 */
package dk.velberel.bnet.Interfaces

import dk.velberel.bnet.models.profile.Child

interface ChildConsumer {
    fun setChild(child: Child)
}
