package androidx.core.provider;

import com.fenmeria.model.Menu;

import java.util.Comparator;

/**
 * The app's own comparator under this name (not a class of the androidx library): classId 26 puts
 * a menu's items in the order of their position.
 */
public final class FontProvider$$ExternalSyntheticLambda1 implements Comparator<Object> {

    private final int classId;

    public FontProvider$$ExternalSyntheticLambda1(int classId) {
        this.classId = classId;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((Menu.Menu_Item) a).getPosition(), ((Menu.Menu_Item) b).getPosition());
    }
}
