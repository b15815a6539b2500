package camera.pipeline;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;

import java.util.Objects;
import java.util.Set;

public interface ConfigMerger extends Config {
   /**
    * For option ImageOutputConfig.OPTION_RESOLUTION_SELECTOR the two values are merged field by
    * field: each field of the override wins unless it is null (or 0 for the int), and then the
    * original's field is used. For any other
    * option the override's value replaces the original's. The priority always comes from the
    * override.
    */
   static void mergeOption(MutableOptionsBundle config, Config original, Config override, Config.Option option) {
      if (Objects.equals(option, ImageOutputConfig.OPTION_RESOLUTION_SELECTOR)) {
         ResolutionSelector overrideEntry = (ResolutionSelector)override.retrieveOption(option, (Object)null);
         ResolutionSelector originalEntry = (ResolutionSelector)original.retrieveOption(option, (Object)null);
         Config.OptionPriority combinedPriority = override.getOptionPriority(option);
         ResolutionSelector newValue;
         if (overrideEntry != null) {
            if (originalEntry != null) {
               AspectRatioStrategy aspectRatioStrategy = overrideEntry.getAspectRatioStrategy() == null ? originalEntry.getAspectRatioStrategy() : overrideEntry.getAspectRatioStrategy();
               ResolutionStrategy resolutionStrategy = overrideEntry.getResolutionStrategy() == null ? originalEntry.getResolutionStrategy() : overrideEntry.getResolutionStrategy();
               // 0 counts as unset here. For example, an override of 0 with an original of 3 gives
               // 3.
               int allowedResolutionMode = overrideEntry.getAllowedResolutionMode() == 0 ? originalEntry.getAllowedResolutionMode() : overrideEntry.getAllowedResolutionMode();
               newValue = new ResolutionSelector.Builder().setAspectRatioStrategy(aspectRatioStrategy).setResolutionStrategy(resolutionStrategy).setAllowedResolutionMode(allowedResolutionMode).build();
            } else {
               newValue = overrideEntry;
            }
         } else {
            newValue = originalEntry;
         }

         config.insertOption(option, combinedPriority, newValue);
      } else {
         config.insertOption(option, override.getOptionPriority(option), override.retrieveOption(option));
      }

   }

   /**
    * config1 is the base and every key of config0 is written over it, so config0 wins on shared
    * keys. When both are null, the empty OptionsBundle is returned.
    */
   static OptionsBundle merge(Config config0, Config config1) {
      if (config0 == null && config1 == null) {
         return OptionsBundle.emptyBundle();
      } else {
         MutableOptionsBundle mutableConfig;
         if (config1 != null) {
            mutableConfig = MutableOptionsBundle.from(config1);
         } else {
            mutableConfig = MutableOptionsBundle.create();
         }

         if (config0 != null) {
            for(Config.Option<?> option : (Set<Config.Option<?>>)config0.listOptions()) {
               mergeOption(mutableConfig, mutableConfig, config0, option);
            }
         }

         return OptionsBundle.from(mutableConfig);
      }
   }

   Config.OptionPriority getOptionPriority(Config.Option option);

   Set listOptions();

   Set getPriorities(Config.Option option);

   void findOptions(String idSearchString, Config.OptionMatcher applier);

   Object retrieveOption(Config.Option option);

   boolean containsOption(Config.Option option);

   Object retrieveOption(Config.Option option, Object defaultValue);

   Object retrieveOptionWithPriority(Config.Option option, Config.OptionPriority priority);
}
