/*
 * Pairs a description string with an Android color resource id.
 */
package dk.velberel.bnet.models

class UserDescriptionModel(
   val descriptionText: String,
   val colorResource: Int
)
