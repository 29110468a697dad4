package com.fenmeria.activity.quickorder;

/**
 * A step of the quick-order screen run later (classId 1: the payment screen shows the whole
 * order again after the partial payment is left; 2: the partial payment screen opens).
 */
public final class QuickOrderFragmentAction implements Runnable {

    private final QuickOrderFragment fragment;
    private final int classId;

    public QuickOrderFragmentAction(QuickOrderFragment fragment, int classId) {
        this.fragment = fragment;
        this.classId = classId;
    }

    @Override
    public void run() {
        if (classId == 1) {
            fragment.cleanPanelOrderInfo();
            fragment.selectFirstEnabledPaymentType();
        } else if (classId == 2) {
            fragment.openPartialPaymentScreenQuickOrder();
        }
    }
}
