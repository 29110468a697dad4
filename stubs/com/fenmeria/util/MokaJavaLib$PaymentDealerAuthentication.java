// Stand-in (card-payment gateway client, not served): the dealer's credentials as sent with a request.
package com.fenmeria.util;

public class MokaJavaLib$PaymentDealerAuthentication {

    private final String dealerCode;
    private final String username;
    private final String password;

    public MokaJavaLib$PaymentDealerAuthentication(String dealerCode, String username, String password) {
        this.dealerCode = dealerCode;
        this.username = username;
        this.password = password;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
