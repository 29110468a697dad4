// Stand-in (card-payment gateway client, not served): the body of a request, credentials and payment.
package com.fenmeria.util;

public class MokaJavaLib$Values {

    private MokaJavaLib$PaymentDealerAuthentication paymentDealerAuthentication;
    private MokaJavaLib$PaymentDealerRequest paymentDealerRequest;

    public MokaJavaLib$PaymentDealerAuthentication getPaymentDealerAuthentication() {
        return paymentDealerAuthentication;
    }

    public void setPaymentDealerAuthentication(MokaJavaLib$PaymentDealerAuthentication paymentDealerAuthentication) {
        this.paymentDealerAuthentication = paymentDealerAuthentication;
    }

    public MokaJavaLib$PaymentDealerRequest getPaymentDealerRequest() {
        return paymentDealerRequest;
    }

    public void setPaymentDealerRequest(MokaJavaLib$PaymentDealerRequest paymentDealerRequest) {
        this.paymentDealerRequest = paymentDealerRequest;
    }
}
