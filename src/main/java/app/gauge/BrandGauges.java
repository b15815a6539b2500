package app.gauge;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.enums.EnumEntries;

public final class BrandGauges {
    /**
     * Returns the vehicle profiles whose brand is carBrand, compared by identity; the list is
     * empty when none match.
     */
    public static ArrayList gaugesOfBrand(CarBrand carBrand) {
        EnumEntries profiles = VehicleProfile.entries;
        ArrayList arrayList = new ArrayList();
        Iterator iterator = profiles.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (((VehicleProfile) next).brand == carBrand) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }
}
