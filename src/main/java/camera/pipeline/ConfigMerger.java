package camera.pipeline;

import B.B_2;
import B.Q_2;
import B.a0_2;
import B.c_2;
import B.d0_2;

import java.util.Objects;
import java.util.Set;

public interface ConfigMerger {
   /**
    * For option Q_2.o the two values are merged field by field: each field of the override wins
    * unless it is null (or 0 for the int), and then the original's field is used. For any other
    * option the override's value replaces the original's. The priority always comes from the
    * override.
    */
   static void mergeOption(a0_2 config, ConfigMerger original, ConfigMerger override, c_2 option) {
      if (Objects.equals(option, Q_2.o)) {
         K.b_2 overrideEntry = (K.b_2)override.getOptionValueOrDefault(option, (Object)null);
         K.b_2 originalEntry = (K.b_2)original.getOptionValueOrDefault(option, (Object)null);
         B_2 combinedPriority = override.getOptionPriority(option);
         K.b_2 newValue;
         if (overrideEntry != null) {
            if (originalEntry != null) {
               K.a_2 newFirst = overrideEntry.a == null ? originalEntry.a : overrideEntry.a;
               K.c_2 newSource = overrideEntry.b == null ? originalEntry.b : overrideEntry.b;
               // 0 counts as unset here. For example, an override of 0 with an original of 3 gives
               // 3.
               int newPriority = overrideEntry.c == 0 ? originalEntry.c : overrideEntry.c;
               newValue = new K.b_2(newFirst, newSource, newPriority);
            } else {
               newValue = overrideEntry;
            }
         } else {
            newValue = originalEntry;
         }

         config.k(option, combinedPriority, newValue);
      } else {
         config.k(option, override.getOptionPriority(option), override.getOptionValue(option));
      }

   }

   /**
    * config1 is the base and every key of config0 is written over it, so config0 wins on shared
    * keys. When both are null, d0_2.M is returned.
    */
   static d0_2 merge(ConfigMerger config0, ConfigMerger config1) {
      if (config0 == null && config1 == null) {
         return d0_2.M;
      } else {
         a0_2 mutableConfig;
         if (config1 != null) {
            mutableConfig = a0_2.g(config1);
         } else {
            mutableConfig = a0_2.f();
         }

         if (config0 != null) {
            for(c_2 option : (Set<c_2>)config0.getOptionKeys()) {
               mergeOption(mutableConfig, config1, config0, option);
            }
         }

         return d0_2.e(mutableConfig);
      }
   }

   B_2 getOptionPriority(c_2 option);

   Set getOptionKeys();

   Set getMatchingKeys(c_2 option);

   void applyTo(A.f_2 applier);

   Object getOptionValue(c_2 option);

   boolean containsOption(c_2 option);

   Object getOptionValueOrDefault(c_2 option, Object defaultValue);

   Object getOptionWithPriority(c_2 option, B_2 priority);
}
