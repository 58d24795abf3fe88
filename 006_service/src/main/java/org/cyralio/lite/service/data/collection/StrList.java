/*
 * A String ArrayList whose addAll skips the add and returns false whenever CollUtil.isNotEmpty
 * rejects the collection.
 */
package org.cyralio.lite.service.data.collection;

import java.io.Serial;
import java.util.ArrayList;
import java.util.Collection;

import org.cyralio.lite.common.util.CollUtil;

public class StrList extends ArrayList<String> {
    @Serial
    private static final long serialVersionUID = -5194876759592543554L;

    public StrList() {
    }

    public StrList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Goes through the overridden addAll, so an argument CollUtil calls empty leaves the list
     * empty.
     */
    public StrList(Collection<String> c) {
        this.addAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends String> c) {
        return CollUtil.isNotEmpty(c) && super.addAll(c);
    }
}
