/*
 * Round-trips one MetricSnapshot through kotlinx.serialization's default Json, then checks the
 * encoded text (custom map nested as an object, a null reading absent) and that decoding restores
 * an equal snapshot.
 */
package com.renrira.revwatch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import kotlinx.serialization.json.Json;

import org.junit.Test;

public class MetricSnapshotJsonTest {

    @Test
    public void snapshotGoesThroughJsonAndBack() {
        MetricSnapshot snapshot = new MetricSnapshot(1700000000123L, 3198.5, 71.0, 90.0, null, 102.0, 99.5,
                2.5, 14.0, null, 8.0, Collections.singletonMap("throttlePct", 59.6));

        // Under Json.Default's settings a null property is still written as null unless it is
        // skipped as equal to its declared default, so the oilTempC check depends on how
        // MetricSnapshot declares that field.
        String json = Json.Default.encodeToString(MetricSnapshot.Companion.serializer(), snapshot);
        assertTrue(json, json.contains("\"custom\":{\"throttlePct\":59.6}"));
        assertFalse("null readings are left out: " + json, json.contains("oilTempC"));

        MetricSnapshot back = (MetricSnapshot) Json.Default.decodeFromString(MetricSnapshot.Companion.serializer(), json);
        assertEquals(snapshot, back);
        assertEquals(1700000000123L, back.timestamp);
    }
}
