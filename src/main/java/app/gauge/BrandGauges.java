/*
 * Collects every vehicle profile whose brand is identical (==) to carBrand into a new list, in
 * declaration order; the list is empty when none match.
 */
package app.gauge;

import java.util.ArrayList;

import kotlin.enums.EnumEntries;

public final class BrandGauges {
    public static ArrayList<VehicleProfile> profilesOf(CarBrand carBrand) {
        EnumEntries<VehicleProfile> profiles = VehicleProfile.entries;
        ArrayList<VehicleProfile> models = new ArrayList<>();
        for (VehicleProfile profile : profiles) {
            if (profile.brand == carBrand) {
                models.add(profile);
            }
        }
        return models;
    }
}
