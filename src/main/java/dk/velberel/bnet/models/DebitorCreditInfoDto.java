/*
 * Serializable DTO carrying a debtor's bank details and automatic-withdrawal consent. Gson maps
 * capitalised JSON keys onto the lower-camel private fields through @SerializedName, and the plain
 * getters and setters expose them to the rest of the app.
 */
package dk.velberel.bnet.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class DebitorCreditInfoDto implements Serializable {

    /**
     * Each annotation binds a JSON key, such as AllowAutoWithdrawal, to the field below it.
     * Renaming a field keeps the wire format, but changing an annotation string changes which key
     * is read and written.
     */
    @SerializedName("AllowAutoWithdrawal")
    private boolean allowAutoWithdrawal;
    @SerializedName("BankAccountNumber")
    private String bankAccountNumber;
    @SerializedName("BankIdentificationNumber")
    private String bankIdentificationNumber;
    @SerializedName("BankName")
    private String bankName;
    /**
     * Gson parses this Date using whatever date handling the Gson instance doing the conversion is
     * configured with.
     */
    @SerializedName("DateAutoWithdrawalWasAccepted")
    private Date dateAutoWithdrawalWasAccepted;
    @SerializedName("UserFullName")
    private String userFullName;

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankIdentificationNumber() {
        return bankIdentificationNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public Date getDateAutoWithdrawalWasAccepted() {
        return dateAutoWithdrawalWasAccepted;
    }

    public String getUserFullName() {
        return userFullName;
    }

    /**
     * The boolean getter uses the is prefix. Gson reads fields directly, so accessor names have no
     * effect on the JSON.
     */
    public boolean isAllowAutoWithdrawal() {
        return allowAutoWithdrawal;
    }

    public void setAllowAutoWithdrawal(boolean allowAutoWithdrawal) {
        this.allowAutoWithdrawal = allowAutoWithdrawal;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBankIdentificationNumber(String bankIdentificationNumber) {
        this.bankIdentificationNumber = bankIdentificationNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setDateAutoWithdrawalWasAccepted(Date dateAutoWithdrawalWasAccepted) {
        this.dateAutoWithdrawalWasAccepted = dateAutoWithdrawalWasAccepted;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }
}
