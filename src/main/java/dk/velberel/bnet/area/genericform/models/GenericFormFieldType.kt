package dk.velberel.bnet.area.genericform.models

/**
 * Interactable types use ids 1-11, display-only types 12-18, and Unknown uses 0.
 */
enum class GenericFormFieldType(val id: Int) {
    /* Interactables */
    InputText(1),
    InputMultipleLineText(2),
    InputDate(3),
    InputDropDown(4),
    InputDropDownMultiple(5),
    InputNumeric(6),
    InputImage(7),
    InputImages(8),
    InputFile(9),
    InputSignature(10),
    InputContract(11),

    /* Other */
    ShowHeader(12),
    ShowTextBody(13),
    ShowIconValue(14),
    ShowAvatar(15),
    ShowImage(16),
    ShowFile(17),
    ShowDate(18),

    /* No match */
    Unknown(0);

    companion object {
        /**
         * Field types whose current user entered values are kept when the form refreshes.
         */
        fun typesToKeepWhenFormRefresh(): Array<GenericFormFieldType> {
            // Returns a new array on every call, so callers may change it freely.
            return arrayOf(InputContract, InputSignature, InputFile, InputImage, InputImages)
        }
    }
}
