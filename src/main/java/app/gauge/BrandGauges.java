package app.gauge;

import java.util.ArrayList;

public final class BrandGauges {
    /**
     * Returns the vehicle profiles whose brand is carBrand, compared by identity; the list is
     * empty when none match.
     */
    public static ArrayList gaugesOfBrand(CarBrand carBrand) {
        G1.a_2 profiles = VehicleProfile.entries;
        ArrayList arrayList = new ArrayList();
        A1.n_2 iterator = new A1.n_2(4, profiles);
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (((VehicleProfile) next).brand == carBrand) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }
}
