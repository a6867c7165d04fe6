/*
 * Gson model for one saved disbursement account: type, account type, currency, bank name, account
 * number and routing details, each read from its snake_case JSON key, plus a nested bank address
 * object. The inner Example class wraps the list found under "saved_disbursements". Every field is
 * public and also has a plain getter and setter.
 */
package com.talreRix.models.orderSummaryModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SavedDisbursement {

    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("account_type")
    @Expose
    public String accountType;
    /**
     * Kept as strings, so values with leading zeros or separators survive unchanged.
     */
    @SerializedName("bank_account_number")
    @Expose
    public String bankAccountNumber;
    @SerializedName("currency")
    @Expose
    public String currency;
    @SerializedName("bank_aba_routing_number")
    @Expose
    public String bankAbaRoutingNumber;
    @SerializedName("bank_name")
    @Expose
    public String bankName;
    /**
     * A boxed Integer stays null when the JSON has no id, so unboxing getId() into an int would
     * throw NullPointerException.
     */
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("member_id")
    @Expose
    public String memberId;
    @SerializedName("clearing_system_code")
    @Expose
    public String clearingSystemCode;
    /**
     * Filled from the nested "bank_address" object and null when that key is absent.
     */
    @SerializedName("bank_address")
    @Expose
    public BankAddress bankAddress;
    @SerializedName("account_name")
    @Expose
    public String accountName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBankAbaRoutingNumber() {
        return bankAbaRoutingNumber;
    }

    public void setBankAbaRoutingNumber(String bankAbaRoutingNumber) {
        this.bankAbaRoutingNumber = bankAbaRoutingNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getClearingSystemCode() {
        return clearingSystemCode;
    }

    public void setClearingSystemCode(String clearingSystemCode) {
        this.clearingSystemCode = clearingSystemCode;
    }

    public BankAddress getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(BankAddress bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * A non-static inner class, so building one in code needs an enclosing instance, as in
     * outer.new Example().
     */
    public class Example {

        @SerializedName("saved_disbursements")
        @Expose
        public List<SavedDisbursement> savedDisbursements = null;

        public List<SavedDisbursement> getSavedDisbursements() {
            return savedDisbursements;
        }

        public void setSavedDisbursements(List<SavedDisbursement> savedDisbursements) {
            this.savedDisbursements = savedDisbursements;
        }
    }

    /**
     * Only "country" is mapped; any other keys inside the bank address object are ignored when
     * parsing.
     */
    public class BankAddress {

        @SerializedName("country")
        @Expose
        public String country;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

    }
}
