package dk.velberel.bnet.api.image;

/**
 * The source a generic form's media belongs to; its name is sent to the server as a URL parameter.
 */
public enum NemBornMediaType {
    /**
     * Constant names are sent as is, so renaming one changes the server parameter.
     */
    None,
    GenericForm,
    Voucher,
    Contract,
    Vaccination
}
