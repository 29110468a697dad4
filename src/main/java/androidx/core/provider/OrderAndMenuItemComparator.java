package androidx.core.provider;

import com.fenmeria.model.Menu;
import com.fenmeria.model.Order;

import java.util.Comparator;

/**
 * App code under a library name: the comparators of the order lists and of the order product
 * dialog, chosen by classId. 22 sorts orders by state, 23 by total amount, 24 by new order
 * number, 25 by creation time; 26 sorts menu items by position.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class OrderAndMenuItemComparator implements Comparator {
    public final int classId;

    public OrderAndMenuItemComparator(int classId) {
        this.classId = classId;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (classId) {
            case 22:
                return ((Order) first).getOrderState() - ((Order) second).getOrderState();
            case 23:
                return Double.compare(((Order) first).getTotalAmount(), ((Order) second).getTotalAmount());
            case 24:
                return ((Order) first).getNewOrderNo() - ((Order) second).getNewOrderNo();
            case 25:
                return ((Order) first).getCreated().compareTo(((Order) second).getCreated());
            default:
                return ((Menu.Menu_Item) first).getPosition() - ((Menu.Menu_Item) second).getPosition();
        }
    }
}
