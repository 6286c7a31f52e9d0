package dk.velberel.bnet.termsofagreement;

import java.util.Date;

public class TermsOfAgreementModel {

    /**
     * The date and time the terms of usage were accepted.
     */
    public Date AcceptedDate;

    /**
     * Tells whether the user has accepted the terms of usage.
     */
    public String AcceptedConditionsOfUse;
}
