/*
 * Holds one vehicle reading as an immutable value: a timestamp, ten nullable Double readings and a
 * String-to-Double map of extras, with value-based equals, hashCode and toString and a
 * kotlinx.serialization serializer. Companion.serializer() hands out the single $serializer, whose
 * descriptor lists twelve elements, indexes 0 to 11, in field order. serialize writes them in
 * index order and, unless the format asks for defaults, leaves out elements still at their
 * default. deserialize takes elements in any order, sets bit i of seenMask for each element i
 * read, and passes the mask to a constructor that defaults every unseen field, so index, bit and
 * default must stay aligned everywhere.
 */
package com.renrira.revwatch.model;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.encoding.CompositeDecoder;

import kotlinx.serialization.encoding.CompositeEncoder;

import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.StringSerializer;


import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/**
 * A single point-in-time reading from the vehicle. Every numeric field is nullable.
 */
public final class MetricSnapshot {
    /**
     * Static handle through which callers reach the serializer; it holds no state of its own.
     */
    public static final Companion Companion = new Companion();

    /** Child serializers by field index; only the custom map needs an explicit one. */
    public static final KSerializer[] fieldSerializers = new KSerializer[]{null, null, null, null, null, null, null, null, null, null, null, new LinkedHashMapSerializer(StringSerializer.INSTANCE, DoubleSerializer.INSTANCE)};

    /**
     * Defaults to System.currentTimeMillis() wherever a constructor or the deserializer has to
     * supply it; as a primitive long it is never null, and its serial name is "ts", not timestamp.
     */
    public final long timestamp;
    /**
     * rpm through fuelRateLph share one rule: null means no reading, and null is also the default
     * each one gets when deserializing without its element or when the defaults constructor is
     * told to default it.
     */
    public final Double rpm;
    public final Double speedKph;
    public final Double coolantTempC;
    public final Double oilTempC;
    public final Double mapKpa;
    public final Double baroKpa;
    public final Double boostKpa;
    public final Double voltage;
    public final Double fuelLevelPct;
    public final Double fuelRateLph;

    /** Extra readings without a dedicated field; empty by default. */
    public final Map<String, Double> custom;

    /** Used by the deserializer; fields whose bit is missing from seenMask get their defaults. */
    public MetricSnapshot(int seenMask, long timestamp, Double rpm, Double speedKph, Double coolantTempC,
                          Double oilTempC, Double mapKpa, Double baroKpa, Double boostKpa,
                          Double voltage, Double fuelLevelPct, Double fuelRateLph,
                          Map custom) {
        // Bit i of seenMask stands for element i of the descriptor: 1 is ts, 2 is rpm and so on up
        // to 0x800 for custom. A clear bit means the argument is ignored and the default used, so
        // the placeholder 0L timestamp and null map the deserializer passes do no harm. Example:
        // input holding only ts and rpm gives seenMask 1 | 2 = 3, keeping those two values,
        // leaving the other nine Doubles null and custom an empty map.
        this.timestamp = (seenMask & 1) == 0 ? System.currentTimeMillis() : timestamp;
        // For the ten Double fields the default is null, which is also what the deserializer
        // passes for an absent element, so these branches change the result only when a caller
        // passes a non-null value with its bit clear.
        if ((seenMask & 2) == 0) {
            this.rpm = null;
        } else {
            this.rpm = rpm;
        }
        if ((seenMask & 4) == 0) {
            this.speedKph = null;
        } else {
            this.speedKph = speedKph;
        }
        if ((seenMask & 8) == 0) {
            this.coolantTempC = null;
        } else {
            this.coolantTempC = coolantTempC;
        }
        if ((seenMask & 0x10) == 0) {
            this.oilTempC = null;
        } else {
            this.oilTempC = oilTempC;
        }
        if ((seenMask & 0x20) == 0) {
            this.mapKpa = null;
        } else {
            this.mapKpa = mapKpa;
        }
        if ((seenMask & 0x40) == 0) {
            this.baroKpa = null;
        } else {
            this.baroKpa = baroKpa;
        }
        if ((seenMask & 0x80) == 0) {
            this.boostKpa = null;
        } else {
            this.boostKpa = boostKpa;
        }
        if ((seenMask & 0x100) == 0) {
            this.voltage = null;
        } else {
            this.voltage = voltage;
        }
        if ((seenMask & 0x200) == 0) {
            this.fuelLevelPct = null;
        } else {
            this.fuelLevelPct = fuelLevelPct;
        }
        if ((seenMask & 0x400) == 0) {
            this.fuelRateLph = null;
        } else {
            this.fuelRateLph = fuelRateLph;
        }
        // A clear 0x800 bit gives an empty map, the same value serialize leaves out; with the bit
        // set the map is stored as passed, without the null check the public constructor applies.
        if ((seenMask & 0x800) == 0) {
            this.custom = MapsKt.emptyMap();
        } else {
            this.custom = custom;
        }
    }

    /**
     * Stores every argument as given; only custom is checked, and Intrinsics.checkNotNullParameter
     * throws when it is null, while any of the ten Doubles may be null.
     */
    public MetricSnapshot(long timestamp, Double rpm, Double speedKph, Double coolantTempC,
                          Double oilTempC, Double mapKpa, Double baroKpa, Double boostKpa,
                          Double voltage, Double fuelLevelPct, Double fuelRateLph,
                          Map<String, Double> custom) {
        Intrinsics.checkNotNullParameter(custom, "custom");
        this.timestamp = timestamp;
        this.rpm = rpm;
        this.speedKph = speedKph;
        this.coolantTempC = coolantTempC;
        this.oilTempC = oilTempC;
        this.mapKpa = mapKpa;
        this.baroKpa = baroKpa;
        this.boostKpa = boostKpa;
        this.voltage = voltage;
        this.fuelLevelPct = fuelLevelPct;
        this.fuelRateLph = fuelRateLph;
        // The map is kept by reference, not copied here, so later changes to the caller's map
        // would change equals, hashCode and toString of this snapshot.
        this.custom = custom;
    }

    /** Constructor with defaults: each bit set in defaultsMask replaces that argument with its default. */
    public MetricSnapshot(long timestamp, Double rpm, Double speedKph, Double coolantTempC,
                          Double oilTempC, Double mapKpa, Double baroKpa, Double boostKpa,
                          Double voltage, Double fuelLevelPct, Double fuelRateLph, int defaultsMask) {
        // defaultsMask uses the same bit layout as seenMask, but a set bit means "use the
        // default". This overload never takes a custom map; it always passes emptyMap().
        this((defaultsMask & 1) != 0 ? System.currentTimeMillis() : timestamp,
                (defaultsMask & 2) != 0 ? null : rpm, (defaultsMask & 4) != 0 ? null : speedKph,
                (defaultsMask & 8) != 0 ? null : coolantTempC, (defaultsMask & 0x10) != 0 ? null : oilTempC,
                (defaultsMask & 0x20) != 0 ? null : mapKpa, (defaultsMask & 0x40) != 0 ? null : baroKpa,
                (defaultsMask & 0x80) != 0 ? null : boostKpa, (defaultsMask & 0x100) != 0 ? null : voltage,
                (defaultsMask & 0x200) != 0 ? null : fuelLevelPct, (defaultsMask & 0x400) != 0 ? null : fuelRateLph,
                MapsKt.emptyMap());
    }

    /**
     * Two snapshots are equal when the timestamp and all eleven other fields match.
     * Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so the readings
     * follow Double.equals: NaN equals NaN, while 0.0 and -0.0 differ.
     */
    public boolean equals(Object other) {
        if (this == other) {
           return true;
        } else if (!(other instanceof MetricSnapshot)) {
           return false;
        } else {
           MetricSnapshot snapshot = (MetricSnapshot)other;
           if (this.timestamp != snapshot.timestamp) {
              return false;
           } else if (!Intrinsics.areEqual(this.rpm, snapshot.rpm)) {
              return false;
           } else if (!Intrinsics.areEqual(this.speedKph, snapshot.speedKph)) {
              return false;
           } else if (!Intrinsics.areEqual(this.coolantTempC, snapshot.coolantTempC)) {
              return false;
           } else if (!Intrinsics.areEqual(this.oilTempC, snapshot.oilTempC)) {
              return false;
           } else if (!Intrinsics.areEqual(this.mapKpa, snapshot.mapKpa)) {
              return false;
           } else if (!Intrinsics.areEqual(this.baroKpa, snapshot.baroKpa)) {
              return false;
           } else if (!Intrinsics.areEqual(this.boostKpa, snapshot.boostKpa)) {
              return false;
           } else if (!Intrinsics.areEqual(this.voltage, snapshot.voltage)) {
              return false;
           } else if (!Intrinsics.areEqual(this.fuelLevelPct, snapshot.fuelLevelPct)) {
              return false;
           } else if (!Intrinsics.areEqual(this.fuelRateLph, snapshot.fuelRateLph)) {
              return false;
           } else {
              // Map equality follows the Map contract, so two maps with the same entries match
              // whatever their classes, and an empty custom equals emptyMap().
              return Intrinsics.areEqual(this.custom, snapshot.custom);
           }
        }
     }

    /**
     * Folds the fields in declaration order with multiplier 31, counting a null Double as 0, so
     * snapshots that are equal hash alike. Example: with all ten Doubles null and custom empty,
     * the result is Long.hashCode(timestamp) multiplied by 31 eleven times, since an empty map
     * hashes to 0; int overflow just wraps around.
     */
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits of the timestamp together with XOR.
        int timestampHash = Long.hashCode(this.timestamp);
        int result = timestampHash * 31;
        Double value = this.rpm;
        int nullHash = 0;
        int fieldHash;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.speedKph;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.coolantTempC;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.oilTempC;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.mapKpa;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.baroKpa;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.boostKpa;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.voltage;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.fuelLevelPct;
        if (value == null) {
           fieldHash = 0;
        } else {
           fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = this.fuelRateLph;
        // nullHash is 0, so this is the same null-counts-as-0 rule as the branches above, written
        // another way.
        fieldHash = nullHash;
        if (value != null) {
           fieldHash = value.hashCode();
        }

        // custom's hash is added last without a further multiply; a Map hash is the sum of its
        // entry hashes, so entry order has no effect.
        return (result + fieldHash) * 31 + this.custom.hashCode();
    }

    /**
     * Labels the timestamp ts, the same name the serial descriptor uses, and prints custom with
     * the map's own toString.
     */
    public String toString() {
        return "MetricSnapshot(ts=" + this.timestamp + ", rpm=" + this.rpm + ", speedKph=" + this.speedKph + ", coolantTempC=" + this.coolantTempC + ", oilTempC=" + this.oilTempC + ", mapKpa=" + this.mapKpa + ", baroKpa=" + this.baroKpa + ", boostKpa=" + this.boostKpa + ", voltage=" + this.voltage + ", fuelLevelPct=" + this.fuelLevelPct + ", fuelRateLph=" + this.fuelRateLph + ", custom=" + this.custom + ")";
    }

    /**
     * Lookup point for the serializer; it always returns the same $serializer instance.
     */
    public static final class Companion {
      public final KSerializer serializer() {
         return MetricSnapshot.$serializer.INSTANCE;
      }
   }

    /**
     * Serializer shared through INSTANCE; all per-call state lives in locals, and the descriptor
     * is fixed once in the static block.
     */
    public static final class $serializer implements GeneratedSerializer {
      public static final MetricSnapshot.$serializer INSTANCE;
      private static final PluginGeneratedSerialDescriptor descriptor;

      static {
         MetricSnapshot.$serializer instance = new MetricSnapshot.$serializer();
         INSTANCE = instance;
         // The descriptor takes this serializer and declares 12 elements; each addElement call
         // fixes the next index, so the order of these calls defines the indexes used in
         // childSerializers, deserialize and serialize.
         PluginGeneratedSerialDescriptor descriptorBuilder = new PluginGeneratedSerialDescriptor("com.renrira.revwatch.model.MetricSnapshot", instance, 12);
         // The second argument marks each element optional, which lets deserialize accept input
         // without it and lets serialize leave it out; element 0 is named ts even though the field
         // is timestamp.
         descriptorBuilder.addElement("ts", true);
         descriptorBuilder.addElement("rpm", true);
         descriptorBuilder.addElement("speedKph", true);
         descriptorBuilder.addElement("coolantTempC", true);
         descriptorBuilder.addElement("oilTempC", true);
         descriptorBuilder.addElement("mapKpa", true);
         descriptorBuilder.addElement("baroKpa", true);
         descriptorBuilder.addElement("boostKpa", true);
         descriptorBuilder.addElement("voltage", true);
         descriptorBuilder.addElement("fuelLevelPct", true);
         descriptorBuilder.addElement("fuelRateLph", true);
         // Index 11; it must stay last so fieldSerializers[11] and bit 0x800 keep referring to it.
         descriptorBuilder.addElement("custom", true);
         descriptor = descriptorBuilder;
      }

      /**
       * Private, so INSTANCE stays the only instance.
       */
      private $serializer() {
      }

      /**
       * Returns one serializer per element in index order: Long for ts, nullable Double for the
       * ten readings, and the map serializer from fieldSerializers[11], the only slot of that
       * array it reads.
       */
      public final KSerializer[] childSerializers() {
         KSerializer[] serializers = fieldSerializers;
         DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
         return new KSerializer[]{LongSerializer.INSTANCE, BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), BuiltinSerializersKt.getNullable(doubleSerializer), serializers[11]};
      }

      /**
       * Reads elements in whatever order the decoder reports them, keeping each value in a local
       * and its bit in seenMask, and builds the result only after the decoder reports the end.
       */
      public MetricSnapshot deserialize(Decoder decoder) {
         Intrinsics.checkNotNullParameter(decoder, "decoder");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeDecoder composite = decoder.beginStructure(descriptor);
         KSerializer[] serializers = fieldSerializers;
         // custom stays null unless element 11 arrives; the constructor then substitutes
         // emptyMap().
         Map custom = null;
         Double rpm = null;
         Double speedKph = null;
         Double coolantTempC = null;
         Double oilTempC = null;
         Double mapKpa = null;
         Double baroKpa = null;
         Double boostKpa = null;
         Double voltage = null;
         Double fuelLevelPct = null;
         Double fuelRateLph = null;
         // 0L is only a placeholder: if ts never arrives, bit 1 stays clear and the constructor
         // replaces it with the current time.
         long timestamp = 0L;
         int seenMask = 0;
         boolean reading = true;

         while(reading) {
            int index = composite.decodeElementIndex(descriptor);
            switch(index) {
            // -1 means no elements remain; any other value is a descriptor index.
            case -1:
               reading = false;
               break;
            case 0:
               // decodeLongElement reads a primitive, so ts cannot be null in the input.
               timestamp = composite.decodeLongElement(descriptor, 0);
               seenMask |= 1;
               break;
            case 1: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               // The current local is passed as the previous value and the result replaces it, so
               // a repeated element is decoded again. An explicit null still sets the bit, giving
               // the same null result as an absent element.
               rpm = (Double)composite.decodeNullableSerializableElement(descriptor, 1, doubleSerializer, rpm);
               seenMask |= 2;
               break;
            }
            case 2: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               speedKph = (Double)composite.decodeNullableSerializableElement(descriptor, 2, doubleSerializer, speedKph);
               seenMask |= 4;
               break;
            }
            case 3: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               coolantTempC = (Double)composite.decodeNullableSerializableElement(descriptor, 3, doubleSerializer, coolantTempC);
               seenMask |= 8;
               break;
            }
            case 4: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               oilTempC = (Double)composite.decodeNullableSerializableElement(descriptor, 4, doubleSerializer, oilTempC);
               seenMask |= 16;
               break;
            }
            case 5: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               mapKpa = (Double)composite.decodeNullableSerializableElement(descriptor, 5, doubleSerializer, mapKpa);
               seenMask |= 32;
               break;
            }
            case 6: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               baroKpa = (Double)composite.decodeNullableSerializableElement(descriptor, 6, doubleSerializer, baroKpa);
               seenMask |= 64;
               break;
            }
            case 7: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               boostKpa = (Double)composite.decodeNullableSerializableElement(descriptor, 7, doubleSerializer, boostKpa);
               seenMask |= 128;
               break;
            }
            case 8: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               voltage = (Double)composite.decodeNullableSerializableElement(descriptor, 8, doubleSerializer, voltage);
               seenMask |= 256;
               break;
            }
            case 9: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               fuelLevelPct = (Double)composite.decodeNullableSerializableElement(descriptor, 9, doubleSerializer, fuelLevelPct);
               seenMask |= 512;
               break;
            }
            case 10: {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               fuelRateLph = (Double)composite.decodeNullableSerializableElement(descriptor, 10, doubleSerializer, fuelRateLph);
               seenMask |= 1024;
               break;
            }
            case 11:
               // custom uses the non-nullable decode call with the map serializer from
               // fieldSerializers[11], so this element cannot carry null.
               custom = (Map)composite.decodeSerializableElement(descriptor, 11, serializers[11], custom);
               seenMask |= 2048;
               break;
            default:
               // Any index the descriptor does not define ends decoding with UnknownFieldException
               // instead of being skipped.
               throw new UnknownFieldException(index);
            }
         }

         // endStructure runs only after the loop ends normally; an UnknownFieldException from the
         // default branch skips it.
         composite.endStructure(descriptor);
         // seenMask tells the constructor which elements arrived; for example, input with just rpm
         // and custom gives mask 2 | 0x800 = 0x802, so the timestamp is taken from the clock at
         // this moment.
         return new MetricSnapshot(seenMask, timestamp, rpm, speedKph, coolantTempC, oilTempC, mapKpa, baroKpa, boostKpa, voltage, fuelLevelPct, fuelRateLph, custom);
      }

      /**
       * MetricSnapshot has no type parameters, so the list is empty.
       */
      public KSerializer[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      /**
       * Writes elements in index order 0 to 11. For each, shouldEncodeElementDefault says whether
       * defaults must be written; when it is false an element is written only if its value differs
       * from the default the deserializing constructor would supply.
       */
      public void serialize(Encoder encoder, MetricSnapshot value) {
         Intrinsics.checkNotNullParameter(encoder, "encoder");
         Intrinsics.checkNotNullParameter(value, "value");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeEncoder composite = encoder.beginStructure(descriptor);
         boolean write = composite.shouldEncodeElementDefault(descriptor, 0);
         long timestamp = value.timestamp;
         if (!write) {
            // The default timestamp is a fresh clock reading, so ts is left out only when it
            // equals the millisecond read here; any other timestamp is written, and if it is left
            // out deserialize substitutes its own clock reading.
            long now = System.currentTimeMillis();
            if (timestamp != now) {
               composite.encodeLongElement(descriptor, 0, timestamp);
            }
         } else {
            composite.encodeLongElement(descriptor, 0, timestamp);
         }

         // For every reading the default is null: with defaults not forced, a null reading is
         // skipped and a non-null one written; with defaults forced, null is written explicitly
         // through the nullable Double serializer.
         write = composite.shouldEncodeElementDefault(descriptor, 1);
         Double rpm = value.rpm;
         if (!write) {
            if (rpm == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 1, doubleSerializer, rpm);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 1, doubleSerializer, rpm);
         }

         // Same pattern as rpm for speedKph and each remaining reading through index 10; the local
         // field is reused for each of them.
         write = composite.shouldEncodeElementDefault(descriptor, 2);
         Double field = value.speedKph;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 2, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 2, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 3);
         field = value.coolantTempC;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 3, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 3, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 4);
         field = value.oilTempC;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 4, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 4, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 5);
         field = value.mapKpa;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 5, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 5, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 6);
         field = value.baroKpa;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 6, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 6, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 7);
         field = value.boostKpa;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 7, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 7, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 8);
         field = value.voltage;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 8, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 8, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 9);
         field = value.fuelLevelPct;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 9, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 9, doubleSerializer, field);
         }

         write = composite.shouldEncodeElementDefault(descriptor, 10);
         field = value.fuelRateLph;
         if (!write) {
            if (field == null) {
               write = false;
            } else {
               write = true;
            }

            if (write) {
               DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
               composite.encodeNullableSerializableElement(descriptor, 10, doubleSerializer, field);
            }
         } else {
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            composite.encodeNullableSerializableElement(descriptor, 10, doubleSerializer, field);
         }

         // Element 11 uses the map serializer from fieldSerializers, the same one childSerializers
         // and deserialize use, so all three agree on its shape.
         byte customIndex = 11;
         write = composite.shouldEncodeElementDefault(descriptor, 11);
         Map custom = value.custom;
         if (!write) {
            boolean changed;
            // custom is omitted only when it equals emptyMap(), which is the value the
            // deserializing constructor restores when bit 11 is missing.
            if (!Intrinsics.areEqual(custom, MapsKt.emptyMap())) {
               changed = true;
            } else {
               changed = false;
            }

            if (changed) {
               composite.encodeSerializableElement(descriptor, customIndex, fieldSerializers[customIndex], custom);
            }
         } else {
            composite.encodeSerializableElement(descriptor, customIndex, fieldSerializers[customIndex], custom);
         }

         // endStructure pairs with beginStructure at the start and must come after the last
         // element is written.
         composite.endStructure(descriptor);
      }

      /**
       * Untyped bridge for the generic serializer interface; the cast happens before any output,
       * so a value of another type throws ClassCastException, and null reaches the typed
       * overload's null check.
       */
      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (MetricSnapshot)value);
      }

      /**
       * Returns the single descriptor built in the static block; serialize and deserialize both
       * obtain it through this method.
       */
      public SerialDescriptor getDescriptor() {
         return descriptor;
      }
   }
}
