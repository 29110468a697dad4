package com.fenmeria.yemeksepeti.models;

/**
 * Constants of the online food platform's order service.
 */
public class YS_Constants {

    /** The states of a platform order; the description is the state's name as the service takes it. */
    public enum OrderState {
        New("New"),
        Accepted("Accepted"),
        OnDelivery("OnDelivery"),
        Delivered("Delivered"),
        Rejected("Rejected"),
        Cancelled("Cancelled");

        private final String description;

        OrderState(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
