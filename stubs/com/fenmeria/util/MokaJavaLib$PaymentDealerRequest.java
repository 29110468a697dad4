// Stand-in (card-payment gateway client, not served): one card payment request, direct or 3D Secure
// (with a redirect address and the return hash flag).
package com.fenmeria.util;

public class MokaJavaLib$PaymentDealerRequest {

    private final String cardHolderFullName;
    private final String cardNumber;
    private final String expMonth;
    private final String expYear;
    private final String cvcNumber;
    private final Double amount;
    private final String currency;
    private final String installmentNumber;
    private final String clientIP;
    private final String redirectUrl;
    private final String otherTrxCode;
    private final int returnHash;

    public MokaJavaLib$PaymentDealerRequest(String cardHolderFullName, String cardNumber, String expMonth, String expYear,
                                            String cvcNumber, Double amount, String currency, String installmentNumber,
                                            String clientIP, String redirectUrl, String otherTrxCode, int returnHash) {
        this.cardHolderFullName = cardHolderFullName;
        this.cardNumber = cardNumber;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvcNumber = cvcNumber;
        this.amount = amount;
        this.currency = currency;
        this.installmentNumber = installmentNumber;
        this.clientIP = clientIP;
        this.redirectUrl = redirectUrl;
        this.otherTrxCode = otherTrxCode;
        this.returnHash = returnHash;
    }

    public MokaJavaLib$PaymentDealerRequest(String cardHolderFullName, String cardNumber, String expMonth, String expYear,
                                            String cvcNumber, Double amount, String currency, String installmentNumber,
                                            String clientIP, String otherTrxCode) {
        this(cardHolderFullName, cardNumber, expMonth, expYear, cvcNumber, amount, currency, installmentNumber, clientIP,
                null, otherTrxCode, 0);
    }

    public String getCardHolderFullName() {
        return cardHolderFullName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getCvcNumber() {
        return cvcNumber;
    }

    public Double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getInstallmentNumber() {
        return installmentNumber;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getOtherTrxCode() {
        return otherTrxCode;
    }

    public int getReturnHash() {
        return returnHash;
    }
}
