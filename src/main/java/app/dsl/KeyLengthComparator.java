/*
 * Comparator used for sorting map entries so that longer String keys come before shorter ones.
 */
package app.dsl;

import kotlin.comparisons.ComparisonsKt;
import java.util.Comparator;
import java.util.Map;

// Orders map entries by the length of their String keys, longest first.
public final class KeyLengthComparator implements Comparator<Object> {
    public final int kind;

    public KeyLengthComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Map.Entry first = (Map.Entry) obj;
                Map.Entry second = (Map.Entry) obj2;
                return ComparisonsKt.compareValues(((String) second.getKey()).length(), ((String) first.getKey()).length());
            default:
                Map.Entry first2 = (Map.Entry) obj;
                Map.Entry second2 = (Map.Entry) obj2;
                return ComparisonsKt.compareValues(((String) second2.getKey()).length(), ((String) first2.getKey()).length());
        }
    }
}
